/*
 * Runs the hands-free activation job, whose script holds a device-configuration session followed
 * by a PRL-update session. It checks the printed progress screen, stored values, a property file
 * and the BOTA flag file. Tests cover success, a disabled setup component (an alarm takes the flag
 * file's place), a reboot request, a retry limit with no profile, a skip that cancels, and errors
 * in either session. Each test expects no activity left on top.
 */
package com.motorola.android.omadm.sprint.client.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.motorola.android.omadm.sprint.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.dataservice.DataServiceStandIn;
import standin.server.DmServer;

/** Hands-free activation and its outcomes; the BOTA hand-off after it. */
@RunWith(RobolectricTestRunner.class)
public class HFATaskTest extends DeviceJobs {
    private static final String HFA = "service:com.motorola.android.intent.action.omadm.sprint.hfa";
    private static final String DC_SESSION =
            "session org.openmobilealliance.dm.deviceconfiguration.hfa";
    private static final String PRL_SESSION =
            "session org.openmobilealliance.dm.prlupdate.devicerequest";
    private static final String DC = DC_SESSION + "\n";
    private static final String PRL = PRL_SESSION + "\n";
    private static final String NAI = "./CDMA/3GPD/Profile1/NAI";
    private static final String PROFILE = DC + "replace " + NAI + " chr new@carrier.example\n";
    /**
     * Expected after activation unless the alarm route is taken.
     */
    private static final File BOTA = new File("/persist/omadm/TRIGGER_FUMO_ENABLED");

    @Test
    public void activatesPhoneAndRegistersBota() throws Exception {
        String out = run(HFA, PROFILE + PRL + "replace ./CDMA/PRL/Data bin 0x0a0b\n", "Next");
        // The progress screen prints each completed step as "[x]" above its title, with the button
        // label in brackets at the end.
        assertTrue(out.contains("  [x]\n  " + text(R.string.prl_title) + "\n  [x]\n  "
                + text(R.string.hfa_success) + "\n  [" + text(R.string.next) + "]"));
        assertEquals("new@carrier.example", DataServiceStandIn.overlay().get(NAI));
        assertTrue(Files.readString(Paths.get("/persist/prop/ro_cust.prop"))
                .contains("ro.cdma.sprint.hfa=1"));
        assertTrue(BOTA.exists());
        assertNull(mHost.topActivity());
    }

    @Test
    public void setupDoneSetsBotaAlarm() throws Exception {
        // With this HomeActivity disabled, an alarm with the trigger_fumo action is scheduled and
        // the flag file is not written.
        mContext.getPackageManager().setComponentEnabledSetting(new ComponentName(
                "com.motorola.setup", "com.motorola.setup.HomeActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        run(HFA, PROFILE, "Next");
        Intent alarm = shadowOf(shadowOf((AlarmManager) mContext.getSystemService(
                Context.ALARM_SERVICE)).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("com.motorola.android.omadm.sprint.client.trigger_fumo", alarm.getAction());
        assertFalse(BOTA.exists());
    }

    @Test
    public void rebootLinkContinuesByItself() throws Exception {
        // No answer is given: after the reboot exec the job carries on by itself until
        // ACTION_REBOOT is broadcast.
        String out = run(HFA, PROFILE + PRL + "exec ./Extension/Reboot\n");
        assertTrue(out.contains(text(R.string.hfa_reboot, text(R.string.reboot))));
        assertTrue(mHost.runUntil(() -> broadcasts().contains(Intent.ACTION_REBOOT), 10000));
        assertTrue(BOTA.exists());
    }

    @Test
    public void noProfileRetriesThenGivesUp() throws Exception {
        // NumRetries 1 means the configuration session runs twice, a first try plus one retry,
        // before a toast ends the job.
        data("./CDMA/HFA/NumRetries\tint\t1");
        String out = run(HFA, DC + "get ./DevInfo/DevId\n", "Activate");
        assertTrue(out.contains(text(R.string.hfa_retry, 1, 1)));
        assertTrue(out.contains("(toast) " + text(R.string.dss_not_available)));
        assertEquals(2, DmServer.current().log().stream()
                .filter(line -> line.startsWith(DC_SESSION)).count());
        // The PRL session never starts once configuration gives up.
        assertFalse(out.contains(PRL_SESSION));
        assertNull(mHost.topActivity());
    }

    @Test
    public void skipCancelsSession() throws Exception {
        // The skip answer arrives while the wait holds the session open, so the server logs it as
        // cancelled.
        String out = run(HFA, DC + "wait 20000\n", "skip");
        assertTrue(DmServer.current().log().contains("end aborted CANCEL"));
        assertFalse(out.contains(PRL_SESSION));
        assertNull(mHost.topActivity());
    }

    @Test
    public void sessionErrorsShowTheirText() throws Exception {
        // Output accumulates across runs, so the second check also sees the first run's text; an
        // error in the configuration session prints dc_error, one in the PRL session prints
        // prl_error.
        assertTrue(run(HFA, DC + "error INTERNAL\n", "Next")
                .contains(text(R.string.dc_error, "INTERNAL")));
        assertTrue(run(HFA, PROFILE + PRL + "error INTERNAL\n", "Next")
                .contains(text(R.string.prl_error, "INTERNAL")));
        assertNull(mHost.topActivity());
    }
}
