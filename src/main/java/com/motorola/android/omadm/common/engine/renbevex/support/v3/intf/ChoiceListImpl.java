package com.motorola.android.omadm.common.engine.renbevex.support.v3.intf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.vdm.MmiChoiceList;
import com.renbevex.vdm.MmiObserver;
import com.renbevex.vdm.MmiResult;
import com.renbevex.vdm.MmiViewContext;

import java.util.ArrayList;

public class ChoiceListImpl implements MmiChoiceList
{
    public Context mContext = null; // Context required when starting dialog

    public MmiObserver mObserver = null;

    private static final String TAG =
        Utils.getShortClassName(ChoiceListImpl.class);

    /**
     * Input provided by application
     */
    protected MmiViewContext mmiContext;

    private BroadcastReceiver mResultReceiver = null;

    /**
     * Constructor
     * @param obs Input from default agent
     * @param con Application context
     */
    ChoiceListImpl(MmiObserver obs, android.content.Context con)
    {
        mObserver = obs;
        mContext = con;
    }

    /**
     * Display dialog with multiselection options.
     * @param context Input from default agent 
     *        (To be displayed as content dialog description)
     * @param items(input) Items presented to user for choice
     * @param flags Flags which indicate selection to be performed at user interface
     * @param isMultipleSelection attribute for listing mode: multiple - true/single - false 
     *        
     * @return MmiResult Requested operation state
     */
    public MmiResult display(MmiViewContext context, String[] items, int flags,
                             boolean isMultipleSelection)
    {

        try
        {
            ArrayList<String> lists = new ArrayList<String>();

            // store context
            mmiContext = context;

            for (int i = 0; i < items.length; i++)
            {
                lists.add(items[i]);
                String box = ((1 << i & flags) != 0) ? "*" : " ";
                LogExt.i("vDM Client", "| " + box + i + " " + items[i]);
            }
            // dialog implementation
            Intent intent = new Intent("com.motorola.anroid.omadm.UIAlert");
            intent.putExtra("DIALOG_MESSAGE", mmiContext.displayText); 
            if (isMultipleSelection)
            {
                intent.putExtra("DIALOG_TYPE", 4);
                intent.putExtra("SELECT_FLAGS", flags);
            }
            else // single selection
            {
                intent.putExtra("DIALOG_TYPE", 2);
                intent.putExtra("SELECT_FLAGS", flags);
            }
            intent.putStringArrayListExtra("SELECTION_ITEM", lists);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            registerResultReceiver();
            mContext.startActivity(intent);

        }
        catch (RuntimeException e)
        {
            LogExt.e(TAG, e);
            throw e;
        }

        return MmiResult.OK;
    }

    /**
     * Register the result receiver to receive result from UI alert
     *
     */
    private void registerResultReceiver()
    {
        if (mResultReceiver == null)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.motorola.android.omadm.UIAlert.ChoiceList");
            mResultReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    int resultNum;
                    int bitflags = 0;
                    Bundle bundle = intent.getExtras();
                    ArgumentUtils.checkForNull(bundle);
                    resultNum = bundle
                            .getInt("AlertResult");
                    bitflags = bundle.getInt("ChoiceResult");
                    if (resultNum == 0)
                    {
                        mObserver.notfiyChoicelistSelection(bitflags);
                    }
                    else if (resultNum == 2)
                    {
                        mObserver.notifyCancelEvent();
                    }
                    else if (resultNum == 3)
                    {
                        mObserver.notifyTimeoutEvent();
                    }
                    unregisterResultReceiver();
                }
            };
            // The permission keeps other apps from answering in the user's place.
            mContext.registerReceiver(mResultReceiver, filter,
                    "motorola.sprint.permission.WRITE_OMADM_RUNTIME_DATA", null);
        }
    }

    /**
     * Unregister the result receiver and free up the receiver object
     *
     */
    private void unregisterResultReceiver()
    {
        if (mResultReceiver != null)
        {
            mContext.unregisterReceiver(mResultReceiver);
            mResultReceiver = null;
        }
    }
}
