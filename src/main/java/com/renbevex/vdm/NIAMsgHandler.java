package com.renbevex.vdm;

/**
 * Told of a parsed network-initiated alert (NIA) before its session proceeds.
 */
public interface NIAMsgHandler {

    /** The NIA's UI mode; the engine passes its ordinal (the NIA's ui-mode field). */
    public enum UIMode {
        NOT_SPECIFIED, BACKGROUND, INFORMATIVE, USER_INTERACTION;

        public static UIMode fromInt(int mode) {
            return values()[mode];
        }
    }

    public void notify(UIMode uiMode, short dmVersion, byte[] vendorSpecificData,
            SessionInitiator initiator) throws VdmException;
}
