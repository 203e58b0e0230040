package com.renbevex.vdm.comm;

/**
 * The engine's comm layer, built from a transport factory; keeps the connection timeout.
 */
public class VdmComm {
    private CommFactory _factory;
    private int _connectionTimeout;

    public VdmComm(CommFactory factory) throws VdmCommException {
        _factory = factory;
    }

    /**
     * @param timeOutInSeconds timeout in seconds.
     */
    public void setConnectionTimeout(int timeOutInSeconds) {
        _connectionTimeout = timeOutInSeconds;
    }

    public void destroy() {
        _factory = null;
    }
}
