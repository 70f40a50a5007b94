package com.c2k.alias;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * JAXB binds fields directly; field names define the XML element names.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "aliases"
})
@XmlRootElement(name = "listaaliases")
public class Listaaliases {

    // Marshals as the single child element aliases.
    @XmlElement(required = true)
    protected Listaaliases.Aliases aliases;

    /**
     * Obtiene el valor de la propiedad aliases.
     * 
     * @return
     *     possible object is
     *     {@link Listaaliases.Aliases }
     *     
     */
    public Listaaliases.Aliases getAliases() {
        return aliases;
    }

    /**
     * Define el valor de la propiedad aliases.
     * 
     * @param value
     *     allowed object is
     *     {@link Listaaliases.Aliases }
     *     
     */
    public void setAliases(Listaaliases.Aliases value) {
        this.aliases = value;
    }


    // Container element holding the alias list and the tipo attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "alias"
    })
    public static class Aliases {

        // Lazily created by getAlias, so a document with no alias elements still yields a
        // non-null, mutable list.
        protected List<Listaaliases.Aliases.Alias> alias;
        @XmlAttribute(name = "tipo")
        protected String tipo;

        /**
         * Gets the value of the alias property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the alias property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getAlias().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Listaaliases.Aliases.Alias }
         * 
         * 
         */
        public List<Listaaliases.Aliases.Alias> getAlias() {
            if (alias == null) {
                // Created on first access so callers can always add to the returned list.
                alias = new ArrayList<Listaaliases.Aliases.Alias>();
            }
            return this.alias;
        }

        /**
         * Obtiene el valor de la propiedad tipo.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getTipo() {
            return tipo;
        }

        /**
         * Define el valor de la propiedad tipo.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setTipo(String value) {
            this.tipo = value;
        }


        // Each alias element carries nombre, descripcion and sistema as attributes and value as
        // its text content.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class Alias {

            // Bound to the element's text, not to a child element.
            @XmlValue
            protected String value;
            @XmlAttribute(name = "nombre")
            protected String nombre;
            @XmlAttribute(name = "descripcion")
            protected String descripcion;
            @XmlAttribute(name = "sistema")
            protected String sistema;

            /**
             * Obtiene el valor de la propiedad value.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getValue() {
                return value;
            }

            /**
             * Define el valor de la propiedad value.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
             * Obtiene el valor de la propiedad nombre.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getNombre() {
                return nombre;
            }

            /**
             * Define el valor de la propiedad nombre.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setNombre(String value) {
                this.nombre = value;
            }

            /**
             * Obtiene el valor de la propiedad descripcion.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDescripcion() {
                return descripcion;
            }

            /**
             * Define el valor de la propiedad descripcion.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDescripcion(String value) {
                this.descripcion = value;
            }

            /**
             * Obtiene el valor de la propiedad sistema.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSistema() {
                return sistema;
            }

            /**
             * Define el valor de la propiedad sistema.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSistema(String value) {
                this.sistema = value;
            }

        }

    }

}
