package com.renbevex.vdm;

/**
 * A confirmation dialog.
 */
public interface MmiConfirmation {

    /** The dialog's buttons. */
    public enum ConfirmCommand {
        OK, OK_CANCEL, YES_NO
    }

    public MmiResult display(MmiViewContext context, ConfirmCommand command);
}
