package com.renbevex.vdm;

import java.io.IOException;

/**
 * One persistent storage item opened for read or write.
 */
public interface PLFile {
    /** Returns the count read, or -1 at the end. */
    public int read(byte[] data) throws IOException;

    public void write(byte[] data) throws IOException;

    /** Commits (true) or discards the item. */
    public void close(boolean commit) throws IOException;
}
