/*
 * Maps an account id to a repository: "1" yields a new ServicioDropBox, and every other id yields
 * null.
 */
package com.c2k.serviciosInternet;

public class RepositorioFactory {
    public RepositorioInternet getRepositorio(String cuenta){
        switch(cuenta){
           case "1": return new ServicioDropBox();
           case "2": break;
       }
        return null;
    }
}
