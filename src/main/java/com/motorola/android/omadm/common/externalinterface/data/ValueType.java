package com.motorola.android.omadm.common.externalinterface.data;

/**
 * Format of a node value. B64 values are binary and read as Base64 text through
 * Data.getValue(); the other types read as their UTF-8 text.
 */
public enum ValueType {
    CHR, INT, B64, BOOL, NODE, BIN
}
