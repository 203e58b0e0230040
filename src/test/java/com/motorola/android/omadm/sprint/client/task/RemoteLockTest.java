package com.motorola.android.omadm.sprint.client.task;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.host.Device;

/** A remote-locked device keeps data off between tasks and on for a network session. */
@RunWith(RobolectricTestRunner.class)
public class RemoteLockTest extends DeviceJobs {
    private static final String NI = "nia:dm.carrier.example:informative:7";
    private static final String ON = "mobile data on, wifi on";
    private static final String OFF = "mobile data off, wifi off";

    @Test
    public void lockedDeviceBlocksDataWhenIdle() throws Exception {
        data("./Extension/RemoteLockEnable\tbool\ttrue");
        run(NI, "session dm.carrier.example\n", "OK");
        assertEquals(OFF, Device.radios());
        // the next network session finds data on while the server holds it at a prompt
        run(NI, "session dm.carrier.example\nconfirm Still there?\n");
        assertEquals(ON, Device.radios());
        mHost.addAnswers(Arrays.asList("YES", "OK"));
        mHost.runUntilQuiet(1000, 60000);
        assertEquals(OFF, Device.radios());
        Device.trigger("service:com.motorola.android.sprintomadm.UNBLOCK_DATA");
        mHost.runUntilQuiet(1000, 60000);
        assertEquals(ON, Device.radios());
    }
}
