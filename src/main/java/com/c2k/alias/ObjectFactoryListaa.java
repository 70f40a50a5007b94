package com.c2k.alias;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Registry JAXB may use to create instances of the alias classes.
 */
@XmlRegistry
public class ObjectFactoryListaa {

    
    /**
     * No-arg constructor required for JAXB to instantiate the registry.
     */
    public ObjectFactoryListaa() {
    }

    /**
     * Create a new Listaaliases instance, used by JAXB.
     * 
     * @return
     *     {@link Listaaliases }
     */
    public Listaaliases createListaaliases() {
        return new Listaaliases();
    }

    /**
     * Create a new Listaaliases.Aliases instance, used by JAXB.
     * 
     * @return
     *     {@link Listaaliases.Aliases }
     */
    public Listaaliases.Aliases createListaaliasesAliases() {
        return new Listaaliases.Aliases();
    }

    /**
     * Create a new Listaaliases.Aliases.Alias instance, used by JAXB.
     * 
     * @return
     *     {@link Listaaliases.Aliases.Alias }
     */
    public Listaaliases.Aliases.Alias createListaaliasesAliasesAlias() {
        return new Listaaliases.Aliases.Alias();
    }

}
