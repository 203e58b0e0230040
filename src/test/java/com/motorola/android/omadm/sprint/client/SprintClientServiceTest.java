/*
 * Checks that SprintClientService registers HFA only for the register_hfa action. The first test
 * triggers that action through the device host, and the second starts the service with a different
 * action. Each test then runs the host until quiet and reads HFARegistrationHelper.
 */
package com.motorola.android.omadm.sprint.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.sprint.client.util.HFARegistrationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.host.Device;
import standin.host.Host;

/** register_hfa to SprintClientService registers HFA for the next initialization. */
@RunWith(RobolectricTestRunner.class)
public class SprintClientServiceTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private Host mHost;

    @Before
    public void setUp() {
        // Device partitions are set up before the host is created with output to System.out.
        Device.partitions();
        mHost = Device.host(System.out);
    }

    @Test
    public void registersHfa() {
        Device.trigger("service:com.motorola.android.intent.action.omadm.sprint.register_hfa");
        // runUntilQuiet lets the service's queued work finish before the flag is read.
        mHost.runUntilQuiet(200, 10000);
        assertTrue(HFARegistrationHelper.isRegistered());
    }

    @Test
    public void ignoresOtherAction() {
        mContext.startService(new Intent("com.motorola.android.intent.action.omadm.sprint.hfa")
                .setClass(mContext, SprintClientService.class));
        mHost.runUntilQuiet(200, 10000);
        assertFalse(HFARegistrationHelper.isRegistered());
    }
}
