/*
 * Tells the data service that an OMA DM session is starting, using a short-lived adapter that is
 * stopped right after the call.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.externalinterface.dataservice.DataServiceAdapter;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class OMADMStartNotificationAction extends AbstractAction {
    private static final String TAG = Utils.getShortClassName(OMADMStartNotificationAction.class);

    public OMADMStartNotificationAction(Context context) {
        super(context);
    }

    @Override
    public void execute() {
        LogExt.logEnterMethod(TAG);
        DataServiceAdapter dataAdapter = new DataServiceAdapter(mContext);
        dataAdapter.notifyOMADMStart();
        dataAdapter.stop();
    }

}
