/*
 * Pairs a version number with a control number; equals requires both to match and compares the
 * double version with ==.
 */
package com.c2k.objetosDiccionario;

public class Sistema {
    private int numcontrol;
    private double version;

    public Sistema() {
    }

    /**
     * Arguments come as (version, numcontrol), the reverse of the field order.
     */
    public Sistema(double version, int numcontrol) {
        this.numcontrol=numcontrol;
        this.version=version;
    }

    public int getNumcontrol() {
        return numcontrol;
    }

    public void setNumcontrol(int numcontrol) {
        this.numcontrol = numcontrol;
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "{Version=" + version + ", NC=" + numcontrol + "}";
    }
    
    @Override
    public boolean equals(Object osistema) {
        // The cast is unchecked, so a null argument throws NullPointerException and an argument of
        // any other type throws ClassCastException.
        Sistema obj = (Sistema)osistema;
        if(obj.getVersion()==this.getVersion() && obj.getNumcontrol()==this.getNumcontrol())
            return true;
        return false;
    }
    
}
