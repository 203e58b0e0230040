package com.motorola.android.omadm.sprint.client.task;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.dataservice.DataServiceStandIn;
import standin.host.Device;
import standin.host.Host;
import standin.server.DmServer;

import static org.robolectric.Shadows.shadowOf;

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

    @After
    public void shutDownDevice() {
        mHost.shutDown();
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

    /**
     * Seeds the data service with the example data, where a "URI<TAB>format<TAB>value" line
     * replaces that node and a bare URI leaves it out.
     */
    protected void data(final String... nodes) throws IOException {
        final StringBuilder seed = new StringBuilder();
        final List<String> changed = new ArrayList<>();
        for (final String node : nodes) {
            changed.add(node.split("\t")[0]);
            seed.append(node.contains("\t") ? node + "\n" : "");
        }
        for (final String line : Files.readAllLines(Paths.get("examples/device.txt"))) {
            seed.append(changed.contains(line.split("\t")[0]) ? "" : line + "\n");
        }
        DataServiceStandIn.install(new StringReader(seed.toString()));
    }

    /** The actions of the broadcasts sent so far, in order. */
    protected List<String> broadcasts() {
        final List<String> actions = new ArrayList<>();
        for (final Intent intent : shadowOf((Application) mContext).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    protected String text(final int id, final Object... args) {
        return mContext.getString(id, args);
    }
}
