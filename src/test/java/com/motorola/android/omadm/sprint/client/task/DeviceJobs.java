package com.motorola.android.omadm.sprint.client.task;

import android.content.Context;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Arrays;

import standin.dataservice.DataServiceStandIn;
import standin.host.Device;
import standin.host.Host;
import standin.server.DmServer;

/** Runs a job on the stand-in device as the start command does, seeded with the example data. */
public abstract class DeviceJobs {
    protected final Context mContext = RuntimeEnvironment.getApplication();
    protected final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
    protected Host mHost;

    @Before
    public void setUpDevice() throws IOException {
        Device.partitions();
        Device.network("wifi");
        DataServiceStandIn.install(new File("examples/device.txt"));
        mHost = Device.host(new PrintStream(mOut, true));
    }

    /** Runs the job against the server script with the user's answers; returns what was printed. */
    protected String run(final String job, final String script, final String... answers)
            throws IOException {
        DmServer.load(new StringReader(script));
        mHost.addAnswers(Arrays.asList(answers));
        Device.trigger(job);
        mHost.runUntilQuiet(1000, 60000);
        return mOut.toString();
    }

    protected String text(final int id, final Object... args) {
        return mContext.getString(id, args);
    }
}
