/*
 * Turns mobile data on and wifi off, blocks data through SystemUtils.doBlockData, then sends
 * UNBLOCK_DATA to UtilService, and checks that only mobile data comes back while wifi stays off.
 */
package com.motorola.android.omadm.sprint.client.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.motorola.android.omadm.sprint.client.UtilService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Blocking switches off what was on; UNBLOCK_DATA brings back only that. */
@RunWith(RobolectricTestRunner.class)
public class SystemUtilsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void blocksAndUnblocksOnlyWhatWasOn() {
        TelephonyManager tm = (TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE);
        // a one-SIM device: the default data subscription is this TelephonyManager's
        shadowOf(tm).setTelephonyManagerForSubscriptionId(
                SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        // One radio on and one off, so an unblock that restores only what was on can be told apart
        // from one that turns everything on.
        tm.setDataEnabled(true);
        WifiManager wifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        ConnectivityManager cm =
                (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);

        new SystemUtils(mApp).doBlockData();
        assertFalse(cm.getMobileDataEnabled());

        // The service is created and given one start command directly, with flags 0 and start id
        // 1.
        Robolectric.buildService(UtilService.class,
                new Intent("com.motorola.android.sprintomadm.UNBLOCK_DATA")).create()
                .startCommand(0, 1);
        assertTrue(cm.getMobileDataEnabled());
        // Wifi was already off before blocking, so unblocking must leave it off.
        assertFalse(wifi.isWifiEnabled());
    }
}
