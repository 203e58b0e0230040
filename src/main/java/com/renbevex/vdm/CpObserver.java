package com.renbevex.vdm;

/**
 * Told when a DM account node is updated or removed.
 */
interface CpObserver {
    void notify(String dmAccAppId, String updatedNodeUri, boolean isNodeRemoved)
            throws VdmException;
}
