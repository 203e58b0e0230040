/*
 * An information dialog interface; GENERIC is its only message kind.
 */
package com.renbevex.vdm;

/**
 * An information dialog.
 */
public interface MmiInfoMsg {

    public enum InfoType {
        GENERIC
    }

    public MmiResult display(MmiViewContext context, InfoType type);
}
