package com.renbevex.vdm;

/**
 * Reads and writes the value of a node held outside the engine.
 */
public interface NodeIoHandler {
    /** Copies the value from offset into buffer (null asks for the length); returns the value length. */
    public int read(int offset, byte[] buffer) throws VdmException;

    /** Stores a chunk at offset of a value of bytesCount bytes in all. */
    public void write(int offset, byte[] buffer, int bytesCount) throws VdmException;
}
