package com.renbevex.vdm;

/**
 * Result of showing a dialog.
 */
public enum MmiResult {
    OK
}
