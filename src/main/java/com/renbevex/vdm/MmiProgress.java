package com.renbevex.vdm;

/**
 * A progress indicator.
 */
public interface MmiProgress {
}
