package com.renbevex.vdm;

/**
 * What a dialog shows.
 */
public class MmiViewContext {
    public String displayText;

    public MmiViewContext(String displayText) {
        this.displayText = displayText;
    }
}
