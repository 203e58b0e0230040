package com.motorola.android.omadm.common.engine.renbevex.support.v3.intf;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.vdm.PLDlPkg;
import com.renbevex.vdm.PLFactory;
import com.renbevex.vdm.PLStorage;

public class PlFactoryImpl implements PLFactory
{

    private static final String TAG = Utils.getShortClassName(PlFactoryImpl.class);    

    /**
     * Variable Application Context.
     */
    private Context mContext = null;
    
    /**
     * DM tree backing the storage.
     */
    
     private Tree mTree = null;

    /**
     * Constructor
     * @param context Application context.
     * @param tree DM tree.
     */
    public PlFactoryImpl(Context context,Tree tree) 
    {
        mContext = context;
        mTree = tree;
    }
    /**
     * This function is not supported hence throws Unsupported operation exception.
     */
    public PLDlPkg getDownloadPkg()
    {
        LogExt.logEnterMethod(TAG);   
        LogExt.e(TAG,"UnsupportedOperation");
        throw new UnsupportedOperationException();
    }

    /**
     * This is used to create instance of PlStorageImpl.
     */
    public PLStorage getStorage()
    {
        return new PlStorageImpl(mContext,mTree);
    }

}
