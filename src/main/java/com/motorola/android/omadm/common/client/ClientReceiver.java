/*
 * Relays OMA DM WAP push messages to the device management service. onReceive drops broadcasts
 * with a null context, a null intent or no action, and passes only the WAP_PUSH_RECEIVED action to
 * getNIAIntent. It then starts a service with whatever intent that method builds. getNIAIntent
 * accepts only the syncml.dm application id with a non-null data byte array, and copies those
 * bytes into a new intent under the same extra key.
 */
package com.motorola.android.omadm.common.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

/**
 * 
 * This class receives x-wap-application:syncml.dm sent from WAP PUSH. It reads
 * data and then forwards the data to NIA Service. The ID of the service is
 * com.motorola.android.intent.action.omadm.ni.
 * 
 */
public class ClientReceiver extends BroadcastReceiver {

    private static final String TAG = Utils.getShortClassName(ClientReceiver.class);

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        LogExt.logEnterMethod(TAG);

        // Each guard logs a warning and returns, so a malformed broadcast is ignored instead of
        // throwing.
        if (ArgumentUtils.isNull(context)) {
            LogExt.w(TAG, "context is null");
            return;
        }

        if (ArgumentUtils.isNull(intent)) {
            LogExt.w(TAG, "intent is null");
            return;
        }

        String strAction = intent.getAction();

        if (ArgumentUtils.isEmpty(strAction)) {
            LogExt.w(TAG, "action is null");
            return;
        } 

        Intent niaIntent = null;
        
        if ("android.provider.Telephony.WAP_PUSH_RECEIVED".equals(strAction)) {
            niaIntent = this.getNIAIntent(intent);
        }

        // Null here covers two cases: any other action, and a push that getNIAIntent rejected.
        // Only an intent that was built starts the service.
        if (niaIntent != null) {
            LogExt.d(TAG, "forward intent to OMADMService");
            context.startService(niaIntent);
        }
    }

    /**
     * Returns null when the appId extra differs from the syncml.dm id or the data extra is
     * missing. Otherwise it returns an intent with the ni action that carries the raw push bytes
     * as received.
     */
    private Intent getNIAIntent(Intent intent) {
        LogExt.logEnterMethod(TAG);

        Intent niaIntent = null;

        String strAppId = intent.getStringExtra("appId");
        LogExt.d(TAG, "appId is [" + strAppId + "]");

        if ("x-wap-application:syncml.dm".equals(strAppId)) {
            byte[] data = 
                intent.getByteArrayExtra("data");

            if (data == null) {
                LogExt.w(TAG, "data is null");
            } else {
                LogExt.d(TAG, "create ni intent");
                niaIntent = new Intent("com.motorola.android.intent.action.omadm.ni");
                niaIntent.putExtra("data", data);
            }
        } else {
            LogExt.w(TAG, "appId doesn't match");
        }

        return niaIntent;
    }
}
