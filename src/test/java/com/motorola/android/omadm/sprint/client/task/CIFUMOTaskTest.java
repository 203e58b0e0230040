/*
 * Runs firmware-update jobs in the background and checks the server log and the files they touch.
 * One test shows that a finished firmware session removes the flag file present at its start and
 * prints no screen. The other triggers two jobs while no network is up and checks that both run,
 * in trigger order, once wifi returns.
 */
package com.motorola.android.omadm.sprint.client.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import standin.host.Device;
import standin.server.DmServer;

/** The firmware-update session, in the background and queued like other background tasks. */
@RunWith(RobolectricTestRunner.class)
public class CIFUMOTaskTest extends DeviceJobs {
    private static final String FUMO =
            "session org.openmobilealliance.dm.firmwareupdate.userrequest";
    private static final String UNLOCK = "session org.openmobilealliance.dm.unlocksim.userrequest";

    @Test
    public void firmwareSessionClearsBotaFlag() throws Exception {
        File bota = new File("/persist/omadm/TRIGGER_FUMO_ENABLED");
        assertTrue(bota.createNewFile());
        String out = run("service:com.motorola.android.intent.action.omadm.cifumo",
                FUMO + "\nget ./DevInfo/DevId\n");
        assertTrue(DmServer.current().log().contains("end complete 0"));
        assertFalse(bota.exists());
        // Printed screens are framed with "==" lines, as "== NIActivity ==" is elsewhere, so none
        // here means no activity was shown.
        assertFalse(out.contains("=="));
    }

    @Test
    public void queuedTasksStartWhenNetworkIsReady() throws Exception {
        String script = FUMO + "\nget ./DevInfo/DevId\n" + UNLOCK + "\nget ./DevInfo/DevId\n";
        Device.network("none");
        run("service:com.motorola.android.intent.action.omadm.sprint.cifumo", script);
        run("service:com.motorola.android.intent.action.omadm.sprint.uicc_unlock", script);
        assertTrue(DmServer.current().log().isEmpty());
        Device.network("wifi");
        // Each session logs its session line, the get and an end line, so six lines mean both
        // sessions finished; entries 0 and 3 are their session lines.
        assertTrue(mHost.runUntil(() -> DmServer.current().log().size() == 6, 10000));
        assertEquals(Arrays.asList(FUMO, UNLOCK), Arrays.asList(
                DmServer.current().log().get(0).substring(0, FUMO.length()),
                DmServer.current().log().get(3).substring(0, UNLOCK.length())));
    }
}
