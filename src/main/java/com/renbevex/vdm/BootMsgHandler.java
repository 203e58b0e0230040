package com.renbevex.vdm;

/**
 * Answers the engine's questions during a bootstrap session.
 */
interface BootMsgHandler {
    int getAddrType(String address) throws VdmException;

    /** Fills nss and returns its length. */
    int getNss(byte[] nss) throws VdmException;

    void getPin() throws VdmException;
}
