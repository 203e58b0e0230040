package com.motorola.android.omadm.common.engine.renbevex.support.v3.intf;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.vdm.MmiChoiceList;
import com.renbevex.vdm.MmiConfirmation;
import com.renbevex.vdm.MmiFactory;
import com.renbevex.vdm.MmiInfoMsg;
import com.renbevex.vdm.MmiInputQuery;
import com.renbevex.vdm.MmiObserver;
import com.renbevex.vdm.MmiProgress;

/**
 * MMI factory
 */
public class MmiFactoryImpl implements MmiFactory
{

    private static final String TAG = Utils.getShortClassName(MmiFactoryImpl.class);

    /**
     * Variable application context.
     */
    private Context mContext = null;

    /**
     * Constructor
     * @param context Application context.
     */
    public MmiFactoryImpl(Context context)
    {
        LogExt.logEnterMethod(TAG);
        mContext = context;
    }

	/**
	 * Interface method to Create choice list dialog.
	 * @param mmiObserver Input from default agent.
	 * @return Instance of choice list implementation.
	 */
    public MmiChoiceList createChoiceListDlg(MmiObserver mmiObserver)
    {
        LogExt.logEnterMethod(TAG);
        return new ChoiceListImpl(mmiObserver, mContext);
    }

    /**
     * Interface method to Create confirmation dialog.
     * @param mmiObserver Input from default agent.
     * @return Instance of confirmation dialog implementation.
     */
    public MmiConfirmation createConfirmationDlg(MmiObserver mmiObserver)
    {
        LogExt.logEnterMethod(TAG);
        return new ConfirmDialogImpl(mmiObserver, mContext);
    }
     
    /**
     * Interface method to Create information message dialog.
     * @param mmiObserver Input from default agent.
     * @return Instance of information message implementation.
     */
    public MmiInfoMsg createInfoMsgDlg(MmiObserver mmiObserver)
    {
        LogExt.logEnterMethod(TAG);
        return new InfoMsgImpl(mmiObserver, mContext);
    }
     
    /**Interface method to Create input query dialog.
     * @param mmiObserver Input from default agent.
     * @return Instance of inputquery dialog implementation.
     */
    public MmiInputQuery createInputQueryDlg(MmiObserver mmiObserver)
    {
        LogExt.logEnterMethod(TAG);
        return new InputQueryImpl(mmiObserver, mContext);
    }

    /**
     * This function is not supported hence throws Unsupported Operation Exception.
     */
    public MmiProgress createProgress(int progressId)
    {
        LogExt.logEnterMethod(TAG, Integer.toString(progressId));
        LogExt.e(TAG,"UnsupportedOperation");
        throw new UnsupportedOperationException();
    }

}
