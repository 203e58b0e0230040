package com.renbevex.vdm;

/**
 * Carries the user's answer to a dialog back to the engine.
 */
public interface MmiObserver {
    /** The selected items as a bit mask (bit i for item i). */
    public void notfiyChoicelistSelection(int bitflags);

    public void notifyCancelEvent();

    public void notifyTimeoutEvent();

    public void notifyInfoMsgClosed();

    public void notifyConfirmationResult(boolean accepted);

    public void notifyInputResult(String input);
}
