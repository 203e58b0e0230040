package com.motorola.android.omadm.sprint.client.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.motorola.android.omadm.sprint.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.dataservice.DataServiceStandIn;

/** J4: PRL update, with the radio reset a new PRL asks for. */
@RunWith(RobolectricTestRunner.class)
public class CIPRLTaskTest extends DeviceJobs {
    private static final String CIPRL = "service:com.motorola.android.intent.action.omadm.sprint.ciprl";
    private static final String SESSION = "session org.openmobilealliance.dm.prlupdate.userrequest\n";

    @Test
    public void newPrlResetsRadio() throws Exception {
        String out = run(CIPRL, SESSION + "replace ./CDMA/PRL/Data bin 0x0a0b\n", "OK");
        assertTrue(out.contains(text(R.string.prl_start)));
        assertTrue(out.contains(text(R.string.prl_succeed)));
        assertEquals("0x0a0b", DataServiceStandIn.dump().get("./CDMA/PRL/Data"));
        assertTrue(radioResetDone());
    }

    @Test
    public void noPrlWrittenIsAlreadyCurrent() throws Exception {
        String out = run(CIPRL, SESSION + "get ./CDMA/PRL/Data\n", "OK");
        assertTrue(out.contains(text(R.string.prl_empty)));
        assertFalse(radioResetDone());
    }

    private boolean radioResetDone() {
        return broadcasts().contains("com.motorola.android.sprintomadm.RESET_RADIO_DONE");
    }
}
