package com.renbevex.vdm.comm;

/**
 * The engine's comm layer, built from a transport factory. The transport itself lives in the
 * native engine, so nothing is kept here.
 */
public class VdmComm {

    public VdmComm(CommFactory factory) throws VdmCommException {
    }

    /**
     * @param timeOutInSeconds timeout in seconds.
     */
    public void setConnectionTimeout(int timeOutInSeconds) {
    }

    public void destroy() {
    }
}
