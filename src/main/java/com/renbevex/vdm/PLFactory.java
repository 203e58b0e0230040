package com.renbevex.vdm;

/**
This interface provides access to the PL plugin interfaces.
 @hide
 */
public interface PLFactory {
    /**
     Returns an instance of the PLStorage class.

     @return A PLStorage implementation.
    */
    public abstract PLStorage getStorage();
    /**
     Returns an instance of the PLDlPkg class.

     @return A PLDlPkg implementation.
     */
    public abstract PLDlPkg getDownloadPkg();
};
