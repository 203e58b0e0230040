package com.renbevex.vdm;

/**
 * Told when a node is deleted.
 */
public interface NodeDeleteHandler {
    public void delete(String uri) throws VdmException;
}
