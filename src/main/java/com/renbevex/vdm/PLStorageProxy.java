/*
 * Adapts storage calls from native code to the PLStorage plugin obtained from the factory. It
 * turns integer arguments into enum constants by ordinal and turns IOExceptions into return codes.
 */
package com.renbevex.vdm;

import com.renbevex.android.RbException;

import java.io.IOException;

class PLStorageProxy {
    static {
        // Native field IDs are set up once, when the class loads, before any instance exists.
        initIDs();
    }

    /** Reference to the PL Factory implementation. */
    private PLFactory _factory;

    PLStorageProxy(PLFactory factory) {
        initInstance();
        _factory = factory;
    }
    protected PLFile open(int type, int mode) {
        PLFile ret = null;
        try {
            // The native ints index values(), so an out-of-range type or mode throws instead of
            // returning. On IOException the method returns null.
            ret = _factory.getStorage().open(PLStorage.ItemType.values()[type],
                                                                    PLStorage.AccessMode.values()[mode]);
        } catch(IOException e) {
        }
        return ret;
    }
    /**
     * Returns 0 on success and the storage-write error code on IOException.
     */
    protected int write(PLFile file, byte[] data) {
        int ret = 0;
        try {
            file.write(data);
        } catch(IOException e) {
            VdmLog.e("vDM", "PLStorageProxy.write exception" + e.getMessage());
            ret = RbException.VdmError.STORAGE_WRITE.val;
        }
        return ret;
    }
    protected int read(PLFile file, byte[] data) {
        int ret = 0;
        try {
            // Returns the count reported by PLFile.read, or -1 on IOException.
            ret = file.read(data);
        } catch(IOException e) {
            VdmLog.e("vDM", "PLStorageProxy.read exception" + e.getMessage());
            ret = -1;
        }
        return ret;
    }
    protected int close(PLFile file, boolean valid) {
        int ret = 0;
        try {
            file.close(valid);
        } catch(IOException e) {
            VdmLog.e("vDM", "PLStorageProxy.close exception" + e.getMessage());
            ret = RbException.VdmError.STORAGE_READ.val;
        }
        return ret;
    }
    protected void delete(int type) {
        _factory.getStorage().delete(PLStorage.ItemType.values()[type]);
    }
    protected native void terminate();
    private static native void initIDs();
    private native void initInstance();
}
