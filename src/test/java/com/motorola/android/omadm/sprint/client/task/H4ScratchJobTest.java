package com.motorola.android.omadm.sprint.client.task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class H4ScratchJobTest extends DeviceJobs {
    @Test
    public void show() throws Exception {
        ShadowLog.stream = System.out;
        String out = run("service:com.motorola.android.intent.action.omadm.sprint.cidc",
                "session org.openmobilealliance.dm.deviceconfiguration.userrequest\nreplace ./CDMA/3GPD/Profile1/NAI chr new@carrier.example\nerror AUTHENTICATION\n", "OK");
        System.out.println("=====OUT\n" + out + "\n=====");
    }
}
