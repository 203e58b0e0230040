package com.renbevex.vdm;

/**
 * Identifies who started a session; the engine hands the same object back in session states.
 */
public interface SessionInitiator {
    public String getId();
}
