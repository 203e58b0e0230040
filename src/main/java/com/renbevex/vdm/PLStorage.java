package com.renbevex.vdm;

import java.io.IOException;

/**
This class provides the callback interface that shall be implemented
by a platform-specific plugin.
All callback methods are invoked from the native layer (sync only).
 @hide
 */
public interface PLStorage {
    /**
     * PLStorageProxy maps native ints to these constants by ordinal (READ 0, WRITE 1, DMTREE 0
     * ...). Reordering or inserting constants changes which item native code reaches.
     */
    public enum ItemType { DMTREE, RESERVED, DLRESUME, REGISTRY }
    public enum AccessMode {READ, WRITE }
    /**
      Opens an item from permanent/non-volatile storage.

      @param type Item type.
      @param mode Operation mode. can be either read or write.
      @return The storage item object.
      @exception IOException If item open fails.
      */
    public abstract PLFile open(ItemType type, AccessMode mode)
    throws IOException;
    /**
      Deletes an item from persistent storage.

      @param type Item type.
      */
    public abstract void delete(ItemType type);

};
