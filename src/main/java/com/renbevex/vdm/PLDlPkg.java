package com.renbevex.vdm;

/**
This class provides the callback interface that shall be implemented
by a platform-specific plugin.
All callback methods are invoked from the native layer (sync only).
 @hide
 */
public interface PLDlPkg {
    public abstract long getMaxSize();
    public abstract long getPkgSize(String objUrl) throws VdmException;
    public abstract String getFilename(String objUrl);
    /**
     * Called synchronously from native code with the byte offset of buf within the package named
     * by objUrl.
     */
    public abstract long writeChunk(String objUrl, long offset, byte[] buf) throws VdmException;
    public abstract void remove(String objUrl);

};
