/*
 * Start-only service that logs each start command's action and, for the unblock-data action, hands
 * the work to SystemUtils; binding is refused by throwing.
 */
package com.motorola.android.omadm.sprint.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.util.SystemUtils;

public class UtilService extends Service {

    /** Log Tag */
    private static final String TAG = Utils.getShortClassName(UtilService.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("onBind() isn't supported.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onStart(Intent intent, int startId) {
        LogExt.logEnterMethod(TAG);
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                LogExt.d(TAG, "action is " + action);
                // Any other action is only logged; the unblock work runs synchronously inside
                // onStart on the service's main thread.
                if ("com.motorola.android.sprintomadm.UNBLOCK_DATA".equals(action)) {
                    new SystemUtils(this).doUnblockData();
                }
            }
        }
    }
}
