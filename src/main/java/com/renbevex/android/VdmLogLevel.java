package com.renbevex.android;

/**
 * Engine log levels; the engine receives the ordinal.
 */
public enum VdmLogLevel {
    DEBUG, INFO, WARNING, ERROR
}
