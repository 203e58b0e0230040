/*
 * An input dialog: display takes the allowed characters, the echo style, a maximum length and
 * prefilled text.
 */
package com.renbevex.vdm;

/**
 * An input dialog.
 */
public interface MmiInputQuery {

    public enum InputType {
        ALPHANUMERIC, NUMERIC
    }

    public enum EchoType {
        UNDEFINED, MASKED, PLAIN
    }

    public MmiResult display(MmiViewContext context, InputType inputType, EchoType echoType,
            int maxLength, String defaultInput);
}
