/*
 * Asks the data service to report that OMA DM has stopped and keeps the results it returns. The
 * returned array is merged into one result by NotificationResultUtils. Repeated executions
 * accumulate into the same result, and NormalEndAction later reads it through
 * getNotificationResult.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.externalinterface.dataservice.DataServiceAdapter;
import com.motorola.android.omadm.common.externalinterface.dataservice.NotificationResult;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.util.NotificationResultUtils;

public class OMADMStopNotificationAction extends AbstractAction {
    private static final String TAG = Utils.getShortClassName(OMADMStopNotificationAction.class);

    /**
     * Stays null until execute first runs, and callers treat null as nothing to act on.
     */
    private NotificationResult mNotificationResult = null;

    public OMADMStopNotificationAction(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        LogExt.logEnterMethod(TAG);
        DataServiceAdapter dataAdapter = new DataServiceAdapter(mContext);
        NotificationResult[] results = dataAdapter.notifyOMADMStop();
        dataAdapter.stop();
        NotificationResult resultNew = NotificationResultUtils
                .getCombinedResult(results);
        // merge with results collected by earlier executions
        if (mNotificationResult == null) {
            mNotificationResult = resultNew;
        } else {
            mNotificationResult.combine(resultNew);
        }
    }

    public NotificationResult getNotificationResult() {
        return mNotificationResult;
    }
}
