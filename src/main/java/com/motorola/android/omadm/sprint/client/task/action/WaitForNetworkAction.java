/*
 * Blocks a task until a data network is usable, and fails with task error codes when it is not.
 * execute registers a receiver for connectivity and service-state broadcasts, waits, and always
 * unregisters in finally. The receiver sets mNotified and wakes the waiting thread once
 * NetworkConditionUtils reports the network ready. A cancel intent also wakes it, and the cancel
 * logger then decides the outcome. After up to six minutes without a ready network, the current
 * network condition is turned into an error code.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.base.TaskCancelException;
import com.motorola.android.omadm.sprint.client.task.base.TaskErrorException;
import com.motorola.android.omadm.sprint.client.util.NetworkConditionUtils;

public class WaitForNetworkAction extends AbstractAction {
    private static final String TAG = Utils.getShortClassName(WaitForNetworkAction.class);
    
    private BroadcastReceiver mConnectivityReceiver;
    
    public WaitForNetworkAction(Context context) {
        super(context);
    }

    @Override
    public void execute() throws TaskErrorException, TaskCancelException {
        LogExt.logEnterMethod(TAG);
        // Registering before the readiness check means a change that happens during the check
        // still sets mNotified.
        registerNetworkListener();
        try {
            waitForNetwork();
        } catch (RuntimeException e) {
            throw e;
        } finally {
            // Runs on every exit path, including the task exceptions, so the receiver is
            // unregistered whenever execute ends.
            unregisterNetworkListener();
        }
    }

    private void registerNetworkListener() {
        LogExt.logEnterMethod(TAG);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        filter.addAction("android.intent.action.SERVICE_STATE");
        
        mConnectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogExt.logEnterMethod(TAG);
                LogExt.d(TAG, "intent is " + (intent == null ? "null" : intent.getAction()));
                // Broadcasts that leave the network not ready are ignored and the waiter keeps
                // waiting.
                if (NetworkConditionUtils.networkReady(mContext)) {
                    LogExt.d(TAG, "begin to notify");
                    // Set before notify, so a readiness event arriving before waitForNetwork
                    // enters wait is not lost: the check there sees the flag and skips waiting.
                    mNotified = true;
                    synchronized (WaitForNetworkAction.this) {
                        WaitForNetworkAction.this.notify();
                    }
                }
            }
        };
        mContext.registerReceiver(mConnectivityReceiver, filter);
    }

    /**
     * volatile because the receiver writes it on the thread delivering broadcasts while the
     * waiting thread reads it outside any synchronized block after the wait.
     */
    protected volatile boolean mNotified;
    
    private void waitForNetwork() throws TaskErrorException, TaskCancelException {
        LogExt.logEnterMethod(TAG);
        
        // If the network is already ready, no wait happens and execute returns at once.
        if (!NetworkConditionUtils.networkReady(mContext)) {
            // Airplane mode fails immediately with code 1000, the same code getTaskError gives for
            // AIRPLANE_MODE.
            if (NetworkConditionUtils.isAirplaneMode(mContext)) {
                throw new TaskErrorException(mSessionType, 1000);
            }
            
            synchronized (this) {
                try {
                    if (!mNotified && !mCancelEventLogger.needCancel()) {
                        LogExt.d(TAG, "before wait");
                        // Wakes on a ready network, a cancel intent, or after 360000 ms; there is
                        // a single wait, so the checks below decide which of these happened.
                        this.wait(360000); //wait for 6 minutes
                        LogExt.d(TAG, "after wait");
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
    
            // Cancellation is checked first, so a cancel takes precedence even if the network also
            // became ready.
            if (mCancelEventLogger.needCancel()) {
                throw new TaskCancelException(mSessionType);
            }
            
            // Still false means the timeout ran out; for example, roaming with data off gives code
            // 1002 and no data network gives 1001.
            if (mNotified == false) {
                throw new TaskErrorException(mSessionType,
                        getTaskError(NetworkConditionUtils.getCurrentNetworkCondition(mContext)));
            }
        }
    }

    private int getTaskError(NetworkConditionUtils.NetworkCondition networkCondition) {
        LogExt.logEnterMethod(TAG);
        int taskError;
        switch (networkCondition) {
            case NO_DATA_NETWORK:
                taskError = 1001;
                break;
            case NO_DATA_NETWORK_BECAUSE_ROAMING_BUT_DATA_OFF:
                taskError = 1002;
                break;
            case AIRPLANE_MODE:
                taskError = 1000;
                break;
            // Any other condition value ends in a RuntimeException rather than a
            // TaskErrorException.
            default:
                throw new RuntimeException("unsupported network condition " + networkCondition);
        }
        
        return taskError;
    }

    private void unregisterNetworkListener() {
        LogExt.logEnterMethod(TAG);
        mContext.unregisterReceiver(mConnectivityReceiver);
    }

    @Override
    public void notify(Intent intent) {
        super.notify(intent);
        LogExt.logEnterMethod(TAG);
        if ("ACTION_CANCEL".equals(intent.getAction())) {
            cancelWait();
        }
    }

    private void cancelWait() {
        LogExt.logEnterMethod(TAG);
        synchronized (this) {
            // Wakes the waiter without setting mNotified, so waitForNetwork ends through the
            // cancel check or, if the cancel logger reports no cancel, with a network error.
            this.notify();
        }
    }
}
