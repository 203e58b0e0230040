package com.motorola.android.omadm.common.engine.renbevex.support.v3.intf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.vdm.MmiInputQuery;
import com.renbevex.vdm.MmiObserver;
import com.renbevex.vdm.MmiResult;
import com.renbevex.vdm.MmiViewContext;

public class InputQueryImpl implements MmiInputQuery
{
    // Logging info
    private static final String TAG =
        Utils.getShortClassName(InputQueryImpl.class);

    public Context mContext = null;// Context required when starting dialog

    public MmiObserver mObserver = null;

    /**
     * Input provided by application
     */
    protected MmiViewContext mmiContext;

    private BroadcastReceiver mResultReceiver = null;

    /**
     * Constructor
     * @param observer Input from default agent
     * @param context Application Context
     */
    InputQueryImpl(MmiObserver observer, android.content.Context context)
    {
        mObserver = observer;
        mContext = context;
    }

    /**
     * Display dialog.
     * @param context(Input) Dialog context (text to be displayed)
     * @param inputType Kind of input (Integer or String)
     * @param echotype Echo type for input: masked/plain.
     * @param maxLength maximum allowed string length (for UI window length)
     * @param defaultInput Input default value for introduction to user interface  
     * @return MmiResult Requested operation state
     */
    public MmiResult display(MmiViewContext context, InputType inputType,
                             EchoType echotype, int maxLength, String defaultInput)
    {
        try
        {
            // store context
            mmiContext = context;

            // dialog implementation
            Intent intent = new Intent("com.motorola.anroid.omadm.UIAlert");
            intent.putExtra("DIALOG_MESSAGE", mmiContext.displayText);
            intent.putExtra("DIALOG_TYPE", 3);
            intent.putExtra("ECHO_TYPE", getEchoType(echotype));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(intent);
            registerResultReceiver();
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
            filter.addAction("com.motorola.android.omadm.UIAlert.UserInput");
            mResultReceiver = new BroadcastReceiver()
            {
                @Override
                public void onReceive(Context context, Intent intent)
                {
                    int resultNum;
                    Bundle bundle = intent.getExtras();
                    ArgumentUtils.checkForNull(bundle);
                    resultNum = bundle
                            .getInt("AlertResult");
                    String inputResult = bundle
                            .getString("InputResult");
                    if (resultNum == 0)
                    {
                        mObserver.notifyInputResult(inputResult);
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

    /**
     * Get EchoType
     * @param echoType echoType in InputType
     * return int echoType
     * 
     */
    private int getEchoType(EchoType echoType)
    {
        int type;
        switch (echoType)
        {
            case UNDEFINED:
                type = 0;
                break;
            case MASKED:
                type = 1;
                break;
            case PLAIN:
                type = 2;
                break;
            default:
                type = 0;
                break;
        }
        return type;
    }
}
