/*
 * Triggers the PRL-update job and checks the outcome screens, the stored PRL value and whether
 * RESET_RADIO_DONE was broadcast. Replacing ./CDMA/PRL/Data raises needResetRadio in
 * DataServiceProvider, so the reset is expected only when the script writes that node. A session
 * that only reads the node reports the PRL as current and leaves no wake lock held. On LTE the
 * first log line names the proxy used, and the FOTA mobile network is no longer connected
 * afterwards.
 */
package com.motorola.android.omadm.sprint.client.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.motorola.android.omadm.sprint.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import standin.dataservice.DataServiceStandIn;
import standin.host.Device;
import standin.server.DmServer;

/** PRL update, with the radio reset a new PRL asks for. */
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
        // A get changes no node, so notifyOMADMStop answers without needResetRadio.
        String out = run(CIPRL, SESSION + "get ./CDMA/PRL/Data\n", "OK");
        assertTrue(out.contains(text(R.string.prl_empty)));
        assertFalse(radioResetDone());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** On LTE the session runs over the OTA APN, through the proxy's IP; the APN ends with it. */
    @Test
    public void lteSessionUsesOtaApnAndProxyIp() throws Exception {
        Device.network("lte");
        String out = run(CIPRL, SESSION + "replace ./CDMA/PRL/Data bin 0x0a0b\n", "OK");
        // The log's first entry is the session line, whose end records the route the connection
        // took.
        assertTrue(DmServer.current().log().get(0).endsWith("_ciprl) via proxy http://127.0.0.1:8080"));
        assertTrue(out.contains(text(R.string.prl_succeed)));
        assertFalse(((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE_FOTA).isConnected());
    }

    private boolean radioResetDone() {
        return broadcasts().contains("com.motorola.android.sprintomadm.RESET_RADIO_DONE");
    }
}
