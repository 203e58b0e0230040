/*
 * Drives the device-configuration action through DeviceJobs.run, with a scripted DM server session
 * and the user's answers. It then checks the printed screens, the node values in
 * DataServiceStandIn and the server log. One test runs two jobs in a row, so the second starts
 * from the state the first left. The others check that an engine error or a cancel leaves the
 * seeded profile value in place.
 */
package com.motorola.android.omadm.sprint.client.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.motorola.android.omadm.sprint.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.dataservice.DataServiceStandIn;
import standin.server.DmServer;

/** Device configuration through the service or TriggerCIActivity, and its outcomes. */
@RunWith(RobolectricTestRunner.class)
public class CIDCTaskTest extends DeviceJobs {
    /**
     * The same action is triggered both as a service and as an activity, chosen by the prefix
     * passed to run.
     */
    private static final String CIDC = "com.motorola.android.intent.action.omadm.sprint.cidc";
    private static final String SESSION =
            "session org.openmobilealliance.dm.deviceconfiguration.userrequest\n";
    private static final String NAI = "./CDMA/3GPD/Profile1/NAI";

    @Test
    public void updatesProfileThenRunsNextTask() throws Exception {
        String out = run("service:" + CIDC, SESSION + "get ./DevInfo/DevId\n"
                + "replace " + NAI + " chr new@carrier.example\n", "OK");
        assertTrue(out.contains(text(R.string.dc_start)));
        assertTrue(out.contains(text(R.string.dc_succeed)));
        assertEquals("new@carrier.example", DataServiceStandIn.overlay().get(NAI));
        assertTrue(new File("/pds/public/hiddenmenu/data/activation_date").exists());
        // OK ended the task, so the next one runs: only ./DevInfo read and ./DMAcc written.
        out = run("activity:" + CIDC, SESSION + "get ./DevInfo/DevId\n"
                + "replace ./DMAcc/Sprint/Addr chr http://127.0.0.1:8081/dm\n", "OK");
        // mOut is never reset between runs, so out now holds the printed output of both jobs.
        assertTrue(out.contains(text(R.string.dc_no_profile)));
        assertTrue(mHost.answered());
    }

    @Test
    public void engineErrorRollsBack() throws Exception {
        String out = run("service:" + CIDC, SESSION + "replace " + NAI + " chr new@carrier.example\n"
                + "error INTERNAL\n", "OK");
        assertTrue(out.contains(text(R.string.dc_error, "INTERNAL")));
        assertEquals("user@carrier.example", DataServiceStandIn.dump().get(NAI));
        assertFalse(DataServiceStandIn.overlay().containsKey(NAI));
    }

    @Test
    public void cancelRollsBack() throws Exception {
        // The script's wait keeps the session open, so the Cancel answer arrives mid-session; the
        // trailing OK answers the screen shown afterwards.
        String out = run("service:" + CIDC, SESSION + "replace " + NAI + " chr new@carrier.example\n"
                + "wait 20000\n", "Cancel", "OK");
        assertTrue(DmServer.current().log().contains("end aborted CANCEL"));
        assertTrue(out.contains(text(R.string.dc_cancelled)));
        assertEquals("user@carrier.example", DataServiceStandIn.dump().get(NAI));
    }
}
