/*
 * Hands the engine a PLFile for each storage item it asks to open. DM tree requests go to
 * openTreeFile, which picks a reading or writing wrapper over the shared Tree; registry and
 * download-resume items open fixed private files through MyInputFile; every other item type, and
 * delete for any type, logs and throws UnsupportedOperationException.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3.intf;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.vdm.PLFile;
import com.renbevex.vdm.PLStorage;

import java.io.IOException;

public class PlStorageImpl implements PLStorage 
{

    private static final String TAG = Utils.getShortClassName(PlStorageImpl.class);    

 
    private Context mContext = null;
    
    private Tree mTree = null;

    public PlStorageImpl(Context context,Tree tree)
    {
        mContext = context;
        mTree = tree;
    }
    
    /**
     * This function is not supported hence throws Unsupported operation exception.
     */
    public void delete(ItemType itemType)
    {
        LogExt.logEnterMethod(TAG,itemType.toString());
        LogExt.e(TAG,"UnsupportedOperation");
		throw new UnsupportedOperationException();
    }
    
    public PLFile open(ItemType itemType, AccessMode accessMode)
    throws IOException
    {
        LogExt.logEnterMethod(TAG,itemType.toString(),accessMode.toString());
        PLFile plFile;
        switch (itemType)
        {
            case DMTREE:
                plFile = openTreeFile(accessMode);
                break;
            case REGISTRY:
                // The access mode is not consulted here: the returned file is read-only, so a
                // write on it throws IOException, and a missing file surfaces as
                // FileNotFoundException.
                plFile = new MyInputFile("reg.conf", mContext);
                break;
            case DLRESUME:
                plFile = new MyInputFile("dlresume.dat", mContext);
	            break;
            default:
                LogExt.e(TAG,"UnsupportedOperation");
		        throw new UnsupportedOperationException();
        }
        return plFile;
    }
    
    /**
     * Each call builds a new wrapper; the wrappers open their Tree stream only on the first read
     * or write, so no stream exists until then.
     */
    private PLFile openTreeFile(AccessMode accessMode) throws IOException
    {
        LogExt.logEnterMethod(TAG,accessMode.toString());
        PLFile plFile;
        switch (accessMode)
        {
            case READ:
                plFile = new PlInputFileImpl(mTree);
                break;
            case WRITE:
                plFile = new PlOutputFileImpl(mTree);
                break;
            default:
                LogExt.e(TAG,"UnsupportedOperation");
                throw new UnsupportedOperationException();
        }
        return plFile;
    }

}
