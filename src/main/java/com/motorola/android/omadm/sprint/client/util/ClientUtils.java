package com.motorola.android.omadm.sprint.client.util;

import android.content.Context;
import android.os.ServiceManager;
import android.view.IWindowManager;

import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.provider.MotorolaSettings;

public class ClientUtils {
    private static final String TAG = Utils.getShortClassName(ClientUtils.class);

    /**
     * Build the OMA DM proxy URL from the address and port in the data service; null if invalid
     */
    public static String getOMADMProxyFromDataService(Context context) {
        LogExt.logEnterMethod(TAG);
        ArgumentUtils.checkForNull(context);
        DataProviderAdapter dataProviderAdapter = new DataProviderAdapter(
                context.getContentResolver());
        // Get the string for each DMA proxy address and port.
        Data proxyAddrData = dataProviderAdapter.get("./CDMA/OMADM/ProxyAddr");
        Data proxyPortData = dataProviderAdapter.get("./CDMA/OMADM/ProxyPort");
        ArgumentUtils.checkForNull(proxyAddrData);
        ArgumentUtils.checkForNull(proxyPortData);
        String proxy = proxyAddrData.getValue() + ":" + proxyPortData.getValue();
        // A scheme is added only when neither part already contains "://".
        if (!proxy.contains("://")) {
            // the address may come without a scheme
            proxy = "http" + "://" + proxy;
        }

        try {
            // An invalid URL is logged and reported as null rather than thrown to the caller.
            ArgumentUtils.checkForURL(proxy);
        } catch (Exception e) {
            LogExt.w(TAG, "proxy " + proxy + " is invalid", e);
            proxy = null;
        }

        return proxy;
    }

    /**
     * set/unset hfa running flag
     * 
     * @param state true if set flag/false if unset flag
     */
    public static void setHfaRunningFlag(Context context, boolean state) {
        LogExt.logEnterMethod(TAG);
        ArgumentUtils.checkForNull(context);
        // The global setting "hfa_running" stores 1 when set and 0 when cleared.
        MotorolaSettings.Global.putInt(context.getContentResolver(), "hfa_running", state ? 1 : 0);
    }

    /**
     * clear the flag and enable key guard
     */
    public static void disableHfaRunningFlagAndEnableKeyguard(Context context) {
        LogExt.logEnterMethod(TAG);
        ArgumentUtils.checkForNull(context);
        // The flag is cleared before the screen is locked.
        setHfaRunningFlag(context, false);
        // lock the screen again
        lockNow();
    }

    private static void lockNow() {
        // The window service is looked up through ServiceManager. If it is not found, the lock is
        // skipped silently, and lock failures are only printed.
        IWindowManager windowManager = IWindowManager.Stub
                .asInterface(ServiceManager.getService("window"));
        if (windowManager != null) {
            try {
                windowManager.lockNow(null);
                LogExt.d(TAG, "OMADM cals WindowManager.lockNow()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
