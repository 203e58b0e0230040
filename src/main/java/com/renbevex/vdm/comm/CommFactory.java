package com.renbevex.vdm.comm;

/**
 * Supplies the transport of the engine's comm layer.
 */
public interface CommFactory {
}
