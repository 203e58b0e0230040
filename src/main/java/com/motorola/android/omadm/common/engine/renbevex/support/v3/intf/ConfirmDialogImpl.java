package com.motorola.android.omadm.common.engine.renbevex.support.v3.intf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.vdm.MmiConfirmation;
import com.renbevex.vdm.MmiObserver;
import com.renbevex.vdm.MmiResult;
import com.renbevex.vdm.MmiViewContext;

public class ConfirmDialogImpl implements MmiConfirmation
{	
	private String TAG = Utils.getShortClassName(ConfirmDialogImpl.class.getSimpleName());
	
    public Context mContext = null; // Context required when starting dialog

    public MmiObserver mObserver = null;

    /**
     * Input provided by application
     */
    protected MmiViewContext mmiContext;

    private BroadcastReceiver mResultReceiver = null;

    /**
     * Constructor
     * @param observer Input from default agent
     * @param context Application context
     */
    ConfirmDialogImpl(MmiObserver observer, android.content.Context context)
    {
        mObserver = observer;
        mContext = context;
    }

    /**
     * Display dialog.
     * @param context Dialogue context (text to be displayed)
     * @param command Dialogue buttons (OK, OK/CANCEL or YES/NO)
     * @return MmiResult Requested operation state
     */
    public MmiResult display(MmiViewContext context,
                             MmiConfirmation.ConfirmCommand command)
    {
        try
        {
            LogExt.d(TAG, context.displayText);  // engine logs

            mmiContext = context;// store context

            // dialog implementation
            Intent intent = new Intent("com.motorola.anroid.omadm.UIAlert");
            intent.putExtra("DIALOG_MESSAGE", mmiContext.displayText);
            intent.putExtra("DIALOG_TYPE", 0);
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
            filter.addAction("com.motorola.anroid.omadm.UIAlert.Confirm");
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
                    if (resultNum == 0)
                    {

                        mObserver.notifyConfirmationResult(true);
                    }
                    else if (resultNum == 1)
                    {
                        mObserver.notifyConfirmationResult(false);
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
