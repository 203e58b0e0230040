/*
 * Runs the SIM-unlock job in the background and checks that the session completes, its write to
 * ./DMAcc/Sprint/Addr is kept, and no screen is printed.
 */
package com.motorola.android.omadm.sprint.client.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.dataservice.DataServiceStandIn;
import standin.server.DmServer;

/** The SIM-unlock session, in the background. */
@RunWith(RobolectricTestRunner.class)
public class CIUUTaskTest extends DeviceJobs {
    private static final String ADDR = "./DMAcc/Sprint/Addr";

    @Test
    public void unlockSessionRunsWithoutScreen() throws Exception {
        String out = run("service:com.motorola.android.intent.action.omadm.sprint.uicc_unlock",
                "session org.openmobilealliance.dm.unlocksim.userrequest\nget ./DevInfo/DevId\n"
                + "replace " + ADDR + " chr http://127.0.0.1:8081/dm\n");
        assertTrue(DmServer.current().log().contains("end complete 0"));
        assertEquals("http://127.0.0.1:8081/dm", DataServiceStandIn.overlay().get(ADDR));
        // The replace raises needBroadcastUpdateMessage in DataServiceProvider, and this
        // data-update broadcast is the outcome checked for it.
        assertTrue(broadcasts()
                .contains("com.motorola.android.intent.action.omadm.common.data.update"));
        // Nothing framed with "==" is printed, so no screen was shown for this background job.
        assertFalse(out.contains("=="));
    }
}
