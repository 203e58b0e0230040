/*
 * Started service that registers HFA. An intent with the register_hfa action calls
 * HFARegistrationHelper.register and logs the outcome, while null intents and other actions are
 * logged and ignored.
 */
package com.motorola.android.omadm.sprint.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.util.HFARegistrationHelper;

public class SprintClientService extends Service {


    private static final String TAG = 
        Utils.getShortClassName(SprintClientService.class);


    /**
     * Returning null means clients cannot bind; the service is only started.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogExt.logEnterMethod(TAG);
        return null;
    }


    /**
     * START_STICKY lets the system restart the service after it is killed and then call this with
     * a null intent, which the null branch below handles.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogExt.logEnterMethod(TAG);
        LogExt.d(TAG, LogExt.getLog(intent) + ", flags is " + flags + ", startId is " + startId);

        if (intent != null) {
            if ("com.motorola.android.intent.action.omadm.sprint.register_hfa".equals(intent.getAction())) {
                handleRegisterHFAAction();
            } else {
                LogExt.w(TAG, "receive an intent with unsupported action " +
                    intent.getAction() + ", ignore");
            }

        } else {
            LogExt.w(TAG, "receive a null intent, ignore");
        }

        LogExt.logLeaveMethod(TAG);

        return Service.START_STICKY;
    }


    /**
     * A failed registration is only logged; the caller receives no result.
     */
    private void handleRegisterHFAAction() {
        LogExt.logEnterMethod(TAG);

        if (HFARegistrationHelper.register()) {
            LogExt.i(TAG, "register HFA successfully");
        } else {
            LogExt.e(TAG, "register HFA unsuccessfully");
        }

        LogExt.logLeaveMethod(TAG);
    }
}
