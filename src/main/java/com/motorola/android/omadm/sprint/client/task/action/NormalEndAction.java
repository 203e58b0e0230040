/*
 * Finishes a task after its session by acting on the notification result collected by the
 * stop-notification action. A null result only finishes the running task. Otherwise the thread
 * first blocks until any voice call ends. It then runs one device-level operation, or else a
 * broadcast and/or a radio reset before finishing. A reset waits for a done broadcast. Blocking
 * uses this object's monitor, which the phone-state listener and the reset receiver notify.
 * setTaskDispatcherHelper must be called before execute, because every path dereferences the
 * helper.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.motorola.android.omadm.common.client.task.TaskDispatcherHelper;
import com.motorola.android.omadm.common.externalinterface.dataservice.NotificationResult;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.util.NetworkConditionUtils;
import com.motorola.android.omadm.sprint.client.util.SystemUtils;

public class NormalEndAction extends AbstractAction {
    private static final String TAG = Utils.getShortClassName(NormalEndAction.class);

    private OMADMStopNotificationAction mOMADMStopNotificationAction;

    private NotificationResult mNotificationResult;

    /**
     * True only while execute is blocked waiting for the call to end. The listener notifies only
     * then, so idle events at other times are dropped.
     */
    private boolean mWaitPhoneState = false;

    private TelephonyManager mTelephonyManager = null;
    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                synchronized (NormalEndAction.this) {
                    if (mWaitPhoneState) {
                        LogExt
                                .d(TAG,
                                        "receives TelephonyManager.CALL_STATE_IDLE and notify");
                        NormalEndAction.this.notify();
                    } else {
                        LogExt
                                .d(TAG,
                                        "ignores TelephonyManager.CALL_STATE_IDLE");
                    }
                }
            }
        }

    };

    private TaskDispatcherHelper mTaskDispatcherHelper;

    public NormalEndAction(Context context,
            OMADMStopNotificationAction omadmStopNotificationAction) {
        super(context);
        ArgumentUtils.checkForNull(omadmStopNotificationAction);
        mOMADMStopNotificationAction = omadmStopNotificationAction;
    }

    @Override
    public void execute() {
        LogExt.logEnterMethod(TAG);
        mNotificationResult = mOMADMStopNotificationAction
                .getNotificationResult();
        if (mNotificationResult == null) {
            // Read at the start of execute, so the setter must have supplied it by then.
            mTaskDispatcherHelper.finishRunningTask();
        } else {
            // If any of CLEAR, FDR, reboot, RTN or SCRTN is requested, the task is finished and
            // the dispatcher stopped before the device operation runs. Those branches never reach
            // the later finishRunningTask call.
            if (needReboot()) {
                mTaskDispatcherHelper.finishRunningTaskAndStop();
            }

            // wait until any ongoing voice call has ended
            mTelephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The listener is registered before the in-call check, and the check and wait share
            // the listener's lock. An idle event therefore cannot slip in between the check and
            // the wait.
            mTelephonyManager.listen(mPhoneStateListener,
                    PhoneStateListener.LISTEN_CALL_STATE);
            synchronized (this) {
                if (NetworkConditionUtils.isInVoiceCall(mContext)) {
                    try {
                        mWaitPhoneState = true;
                        // Returns when the idle callback notifies. An interrupt is only logged,
                        // and processing continues as if the call had ended.
                        this.wait();
                        mWaitPhoneState = false;
                    } catch (InterruptedException e) {
                        LogExt.d(TAG, e.toString());
                    }
                }
            }

            mTelephonyManager.listen(mPhoneStateListener,
                    PhoneStateListener.LISTEN_NONE);
            // Only the first requested operation in this order runs. For example, a result with
            // both FDR and reboot set runs only doFDR.
            if (mNotificationResult.needRTN()) {
                new SystemUtils(mContext).doRTN();
            } else if (mNotificationResult.needSCRTN()) {
                new SystemUtils(mContext).doSCRTN();
            } else if (mNotificationResult.needCLEAR()) {
                new SystemUtils(mContext).doCLEAR();
            } else if (mNotificationResult.needFDR()) {
                new SystemUtils(mContext).doFDR();
            } else {
                if (mNotificationResult.needReboot()) {
                    new SystemUtils(mContext).doReboot();
                } else {
                    if (mNotificationResult.needBroadcastUpdateMessage()) {
                        new SystemUtils(mContext).doBroadcast();
                    }

                    // Broadcast and radio reset are independent here, so both can run for one
                    // result.
                    if (mNotificationResult.needResetRadio()) {
                        IntentFilter iFilter = new IntentFilter(
                                "com.motorola.android.sprintomadm.RESET_RADIO_DONE");
                        ResetRadioBroadcastReceiver receiver = new ResetRadioBroadcastReceiver();
                        // With this permission argument, only senders holding that permission can
                        // deliver to the receiver.
                        mContext
                                .registerReceiver(
                                        receiver,
                                        iFilter,
                                        "motorola.sprint.permission.WRITE_OMADM_RUNTIME_DATA",
                                        null);
                        // wait for the reset radio done broadcast; the lock is taken before the
                        // request so that the receiver's notify cannot come before the wait
                        synchronized (this) {
                            new SystemUtils(mContext).doResetRadio();
                            try {
                                this.wait();
                            } catch (InterruptedException e) {
                                LogExt.d(TAG, e.toString());
                            }
                        }
                        // Unregistered only after the wait ends, so the done broadcast is still
                        // received while blocked.
                        mContext.unregisterReceiver(receiver);
                    }

                    mTaskDispatcherHelper.finishRunningTask();
                }
            }
        }
    }

    /**
     * Covers every request that ends in a device-level operation, not only a plain reboot. It is
     * used to decide whether to stop the dispatcher early.
     */
    private boolean needReboot() {
        LogExt.logEnterMethod(TAG);
        return mNotificationResult.needCLEAR() || mNotificationResult.needFDR()
                || mNotificationResult.needReboot()
                || mNotificationResult.needRTN()
                || mNotificationResult.needSCRTN();
    }

    /**
     * Wakes the thread waiting in execute on the reset-done action whether or not the reset
     * succeeded. The hasSucceed extra is only logged.
     */
    private class ResetRadioBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                LogExt.d(TAG, "intent is null");
            } else {
                String action = intent.getAction();
                if (action == null) {
                    LogExt.d(TAG, "action is null");
                } else if (action
                        .equals("com.motorola.android.sprintomadm.RESET_RADIO_DONE")) {
                    boolean hasSucceed = intent
                            .getBooleanExtra(
                                    "hasSucceed",
                                    false);
                    LogExt.d(TAG, "reset radio hasSucceed = " + hasSucceed);
                    synchronized (NormalEndAction.this) {
                        NormalEndAction.this.notify();
                    }
                }
            }
        }
    }

    public void setTaskDispatcherHelper(TaskDispatcherHelper taskDispatcherHelper) {
        LogExt.logEnterMethod(TAG);
        mTaskDispatcherHelper = taskDispatcherHelper;
    }
}
