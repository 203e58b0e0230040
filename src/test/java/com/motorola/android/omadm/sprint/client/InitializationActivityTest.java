/*
 * Drives the first-boot InitializationActivity through the DeviceJobs helpers. Each test sets
 * device properties, files or data values, runs the boot job and checks how it ends. Paths that
 * quit must leave no activity on top, the hfa_running global at 0 and the activity component
 * disabled. Paths that start HFA show the HFA screen while the HFA script keeps the server waiting
 * and the user skips.
 */
package com.motorola.android.omadm.sprint.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;

import com.motorola.android.omadm.sprint.client.task.DeviceJobs;
import com.motorola.android.provider.MotorolaSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import standin.host.Device;

/** The first-boot check and each way it ends. */
@RunWith(RobolectricTestRunner.class)
public class InitializationActivityTest extends DeviceJobs {
    /** An activation that the user skips while the server is still at work. */
    private static final String HFA = "session org.openmobilealliance.dm.deviceconfiguration.hfa\n"
            + "wait 20000\n";
    private static final String HFA_SCREEN = "== HFAActivity ==";

    @Test
    public void provisionedPhoneRecordsActivationAndArmsBota() throws Exception {
        // The test expects the hfa property at 1 with the setup home screen disabled to count as
        // provisioned; the trigger file then leads to a scheduled trigger_fumo alarm.
        Device.properties(Map.of("ro.cdma.sprint.hfa", "1"));
        assertTrue(new File("/persist/omadm/TRIGGER_FUMO_ENABLED").createNewFile());
        mContext.getPackageManager().setComponentEnabledSetting(new ComponentName(
                "com.motorola.setup", "com.motorola.setup.HomeActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        String out = run("boot", "");
        assertTrue(new File("/pds/public/hiddenmenu/data/activation_date").exists());
        ScheduledAlarm alarm = shadowOf((AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals("com.motorola.android.omadm.sprint.client.trigger_fumo",
                shadowOf(alarm.operation).getSavedIntent().getAction());
        assertQuit(out);
    }

    @Test
    public void remoteLockBlocksDataAndQuits() throws Exception {
        // A true remote-lock value alone makes boot turn Wi-Fi off and quit.
        data("./Extension/RemoteLockEnable\tbool\ttrue");
        String out = run("boot", "");
        assertFalse(((WifiManager) mContext.getSystemService(Context.WIFI_SERVICE))
                .isWifiEnabled());
        assertQuit(out);
    }

    @Test
    public void zeroMeidQuitsWithoutHfa() throws Exception {
        // The zero-prefixed MEID ends the check without starting HFA.
        data("./DevInfo/DevId\tchr\tMEID:00000012345678");
        assertQuit(run("boot", ""));
    }

    @Test
    public void dataNotReadyQuitsAtTimeout() throws Exception {
        Device.properties(Map.of("ro.cdma.sprint.hfa", "1"));
        // A NAI line with no type or value leaves data unavailable, so the activity shows its
        // waiting text and stays up.
        data("./CDMA/3GPD/Profile1/NAI");
        assertTrue(run("boot", "").contains(text(R.string.wait_for_network_service_ready)));
        assertNotNull(mHost.topActivity());
        // Moving the clock two minutes ahead reaches the wait timeout; the host then runs, bounded
        // by 10000, until the activity closes.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        assertTrue(mHost.runUntil(() -> mHost.topActivity() == null, 10000));
        assertQuit(mOut.toString());
    }

    @Test
    public void unsetHfaPropertyStartsHfa() throws Exception {
        assertTrue(run("boot", HFA, "skip").contains(HFA_SCREEN));
        assertDisabled();
    }

    @Test
    public void zeroNaiStartsHfa() throws Exception {
        Device.properties(Map.of("ro.cdma.sprint.hfa", "1"));
        // A NAI whose user part is zeros starts HFA even with the property set.
        data("./CDMA/3GPD/Profile1/NAI\tchr\t000000@carrier.example");
        assertTrue(run("boot", HFA, "skip").contains(HFA_SCREEN));
    }

    @Test
    public void registeredHfaStartsOnce() throws Exception {
        Device.properties(Map.of("ro.cdma.sprint.hfa", "1"));
        File registered = new File("/persist/omadm/HFA_REGISTERED");
        assertTrue(registered.createNewFile());
        assertTrue(run("boot", HFA, "skip").contains(HFA_SCREEN));
        // Starting HFA consumes the registration marker, so the marker is gone afterwards.
        assertFalse(registered.exists());
    }

    /** Quit without HFA: the screen is gone and turned off, and the HFA flag is down. */
    private void assertQuit(final String out) {
        assertFalse(out.contains(HFA_SCREEN));
        assertNull(mHost.topActivity());
        assertEquals(0, MotorolaSettings.Global.getInt(mContext.getContentResolver(),
                "hfa_running", -1));
        assertDisabled();
    }

    private void assertDisabled() {
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mContext.getPackageManager().getComponentEnabledSetting(
                        new ComponentName(mContext, InitializationActivity.class)));
    }
}
