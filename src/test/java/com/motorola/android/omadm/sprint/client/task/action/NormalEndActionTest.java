/*
 * Runs SIM-unlock jobs whose scripts exec several ./Extension nodes in one session, so
 * DataServiceProvider raises several flags at once, and checks which device action wins. Return to
 * network suppresses the rest, even the data-update broadcast. A factory reset goes ahead of a
 * reboot and stops the queued firmware job.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.motorola.android.omadm.sprint.client.task.DeviceJobs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.host.Device;
import standin.server.DmServer;

/** The device actions a session's data service flags ask for, and what comes first. */
@RunWith(RobolectricTestRunner.class)
public class NormalEndActionTest extends DeviceJobs {
    private static final String UNLOCK =
            "service:com.motorola.android.intent.action.omadm.sprint.uicc_unlock";
    private static final String SESSION =
            "session org.openmobilealliance.dm.unlocksim.userrequest\n";

    @Test
    public void returnToNetworkComesFirst() throws Exception {
        // Raises needBroadcastUpdateMessage, needReboot, needFDR, needCLEAR, needSCRTN and needRTN
        // together.
        String out = run(UNLOCK, SESSION + "replace ./DMAcc/Sprint/Addr chr http://127.0.0.1:8081/dm\n"
                + "exec ./Extension/Reboot\nexec ./Extension/FDR\nexec ./Extension/Clear\n"
                + "exec ./Extension/SCRTN\nexec ./Extension/RTN\n");
        assertTrue(out.contains("cmp=com.motorola.hiddenmenuapp/.SprintRtnApp"));
        assertFalse(out.contains("hiddenmenuapp/.SprintScrtnApp"));
        assertFalse(broadcasts().contains("android.intent.action.MASTER_CLEAR"));
        assertFalse(broadcasts().contains(Intent.ACTION_REBOOT));
        assertFalse(broadcasts()
                .contains("com.motorola.android.intent.action.omadm.common.data.update"));
    }

    @Test
    public void factoryResetBeforeRebootAndQueueStops() throws Exception {
        String script = SESSION + "exec ./Extension/Reboot\nexec ./Extension/FDR\n"
                + "session org.openmobilealliance.dm.firmwareupdate.userrequest\n";
        // With no network both jobs wait in the queue; once wifi is back, the unlock job runs
        // first.
        Device.network("none");
        run(UNLOCK, script);
        run("service:com.motorola.android.intent.action.omadm.sprint.cifumo", script);
        Device.network("wifi");
        assertTrue(mHost.runUntil(
                () -> broadcasts().contains("android.intent.action.MASTER_CLEAR"), 10000));
        // Keeps running after the reset, so a later reboot or queued firmware session would show
        // up.
        mHost.runUntilQuiet(1000, 10000);
        assertFalse(broadcasts().contains(Intent.ACTION_REBOOT));
        // The firmware session in neither script reaches the server.
        assertFalse(String.join("\n", DmServer.current().log()).contains("firmwareupdate"));
    }
}
