/*
 * Triggers network-initiated jobs from "nia:" strings naming the server, a UI mode and a number,
 * and checks how each mode is shown and what the session does. The informative and
 * user_interaction modes print NI screens, while background prints none. Other tests cover a
 * profile change that leads into a PRL session, damaged notifications that start nothing, and
 * server execs for lock, reboot and return to network, where return to network prevents the
 * reboot.
 */
package com.motorola.android.omadm.sprint.client.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.motorola.android.omadm.sprint.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.Arrays;

import standin.dataservice.DataServiceStandIn;
import standin.host.Device;
import standin.server.DmServer;

/** A WAP push starts a network-initiated session, shown as the NIA's UI mode asks. */
@RunWith(RobolectricTestRunner.class)
public class NITaskTest extends DeviceJobs {
    private static final String NI = "nia:dm.carrier.example:";
    private static final String SESSION = "session dm.carrier.example\n";

    @Test
    public void pushRunsTheServersSession() throws Exception {
        String out = run(NI + "informative:7", SESSION + "get ./DevInfo/DevId\n", "OK");
        assertTrue(out.contains(text(R.string.ni_title)) && out.contains(text(R.string.ni_start)));
        // The server log records each command with its status and the value the device returned.
        assertTrue(DmServer.current().log().contains(
                "  get ./DevInfo/DevId -> 200 MEID:A0000012345678"));
        assertTrue(out.contains(text(R.string.ni_succeed)));
        assertNull(mHost.topActivity());
    }

    @Test
    public void backgroundShowsNothingAndAcknowledgesItself() throws Exception {
        // No answers are given, so the job must end by itself; the server still logs
        // AUTHENTICATION as the session's end status.
        String out = run(NI + "background:7", SESSION + "error AUTHENTICATION\n");
        assertTrue(DmServer.current().log().contains("end complete AUTHENTICATION"));
        assertFalse(out.contains("== NIActivity =="));
        assertNull(mHost.topActivity());
    }

    @Test
    public void errorAndCancelScreens() throws Exception {
        String out = run(NI + "user_interaction:7", SESSION + "error AUTHENTICATION\n", "OK");
        assertTrue(out.contains(text(R.string.ni_error, "AUTHENTICATION")));
        // This run uses 8 where the first used 7, and Cancel lands while the wait holds the
        // session open.
        out = run(NI + "user_interaction:8", SESSION + "wait 20000\n", "Cancel", "OK");
        assertTrue(out.contains(text(R.string.ni_cancelled)));
        assertTrue(mHost.answered());
    }

    @Test
    public void newProfileContinuesIntoPrlUpdate() throws Exception {
        // A change to ./CDMA/NAM/MobDirNum in the first session is expected to lead on to the
        // PRL-update session scripted after it.
        String out = run(NI + "informative:7", SESSION
                + "replace ./CDMA/NAM/MobDirNum bin 0x0a98765432100000\n"
                + "session org.openmobilealliance.dm.prlupdate.userrequest\n"
                + "replace ./CDMA/PRL/Data bin 0x0a0b\n");
        assertTrue(out.contains(text(R.string.ni_succeed)));
        // nobody presses OK: the success screen moves on after 5 s
        assertTrue(mHost.runUntil(() -> mOut.toString().contains(text(R.string.prl_succeed)),
                15000));
        assertTrue(mOut.toString().contains(text(R.string.prl_start)));
        assertEquals("0x0a0b", DataServiceStandIn.dump().get("./CDMA/PRL/Data"));
    }

    @Test
    public void shortOrWronglyDigestedNotificationStartsNoTask() throws Exception {
        DmServer.load(new StringReader(SESSION));
        // Device.nia builds the notification bytes: cutting them to 23 bytes makes one too short,
        // and flipping a bit of the first byte stops the digest from matching, so neither may
        // reach the server.
        byte[] nia = Device.nia("dm.carrier.example", 2, 7);
        Device.wapPush(Arrays.copyOf(nia, 23));
        nia[0] ^= 1;
        Device.wapPush(nia);
        mHost.runUntilQuiet(1000, 10000);
        assertTrue(DmServer.current().log().isEmpty());
        assertNull(mHost.topActivity());
    }

    @Test
    public void lockAndRebootAskedByTheServer() throws Exception {
        String out = run(NI + "informative:7", SESSION
                + "replace ./Extension/RemoteLockEnable bool true\n"
                + "exec ./Extension/RemoteReboot\n");
        // RemoteLockEnable set true raises needRemoteBlockData and RemoteReboot raises
        // needRemoteReboot; the reboot is broadcast and both radios end off.
        assertTrue(broadcasts().contains(Intent.ACTION_REBOOT));
        assertEquals("mobile data off, wifi off", Device.radios());
        // the reboot comes instead of the success screen
        assertFalse(out.contains(text(R.string.ni_succeed)));
    }

    @Test
    public void returnToNetworkAskedByTheServer() throws Exception {
        String out = run(NI + "informative:7", SESSION + "exec ./Extension/RemoteRTN\n"
                + "exec ./Extension/RemoteReboot\n");
        // RemoteRTN and RemoteReboot are both raised, yet only the return-to-network activity
        // starts and no reboot is broadcast.
        assertTrue(out.contains("cmp=com.motorola.hiddenmenuapp/.SprintRtnApp"));
        assertFalse(broadcasts().contains(Intent.ACTION_REBOOT));
    }
}
