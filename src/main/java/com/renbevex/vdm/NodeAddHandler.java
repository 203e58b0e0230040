package com.renbevex.vdm;

/**
 * Told when a node is added: a chunk of its value at offset of length bytes in all, its format
 * ("node" for an interior node) and its full URI. Returns the DFProperties bits.
 */
public interface NodeAddHandler {
    public int add(byte[] value, long offset, long length, String type, String uri, int flag)
            throws VdmException;
}
