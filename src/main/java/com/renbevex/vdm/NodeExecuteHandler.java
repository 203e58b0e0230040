package com.renbevex.vdm;

/**
 * Runs an Exec on a node; returns 0 or 202 for accepted, otherwise an OMA status.
 */
public interface NodeExecuteHandler {
    public int execute(byte[] data, String correlator) throws VdmException;
}
