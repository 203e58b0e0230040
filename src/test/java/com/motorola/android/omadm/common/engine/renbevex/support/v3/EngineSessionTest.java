/*
 * Runs one client-initiated DM session end to end under Robolectric. setUp fills the data service
 * from a tab-separated table and builds and starts the OMADMClient component. It also pulls the
 * client's private engine out by reflection and records each session state the engine reports. The
 * test loads a scripted server and primes the task recorder with a running task and session. It
 * then triggers the session, waits for the server to log its end, and checks the states, the
 * server's results and the stored data. tearDown stops the client.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.client.debug.ClientDebugDirectory;
import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.engine.SessionListener;
import com.motorola.android.omadm.common.client.service.OMADMClient;
import com.motorola.android.omadm.common.client.task.Task;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.componentfactory.ComponentFactory;
import com.motorola.android.omadm.sprint.client.TaskFactoryImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.dataservice.DataServiceStandIn;
import standin.server.DmServer;

/**
 * A DM session through the app's chain: OMADMClient component -> EngineImpl -> engine stand-in ->
 * the tree handlers -> CommandHandlerExt -> data service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSessionTest {

    private static final String CIDC = "org.openmobilealliance.dm.deviceconfiguration.userrequest";

    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, because the listener may add states from a thread other than the one reading
     * the list.
     */
    private final List<DmSessionState> mStates = new CopyOnWriteArrayList<>();
    private OMADMClient mClient;
    private Engine mEngine;

    @Before
    public void setUp() throws Exception {
        // Each line is URI, value type and value, separated by tabs. MobDirNum starts as two bytes
        // so that the recorded original value of the later Replace can be checked.
        DataServiceStandIn.install(new StringReader("./DevInfo/DevId\tchr\tA0000012345678\n"
                + "./DevInfo/Man\tchr\tMaker\n./DevInfo/Mod\tchr\tPhone\n"
                + "./CDMA/OMADM/ProxyAddr\tchr\t127.0.0.1\n./CDMA/OMADM/ProxyPort\tint\t80\n"
                + "./CDMA/NAM/MobDirNum\tbin\t0x0102\n"));
        mClient = (OMADMClient) ComponentFactory.newInstance(mContext, new ClientDebugDirectory())
                .getComponent("OMADMClient", null);
        mClient.start();
        // The engine is a private field of the client and is reached through the reflective helper
        // below.
        mEngine = (Engine) field(mClient, "mEngine");
        mEngine.registerSessionListener(new SessionListener() {
            public void onStateChange(DmSessionState state, int code, String id) {
                mStates.add(state);
            }
        });
    }

    @After
    public void tearDown() {
        mClient.stop();
    }

    @Test
    public void sessionPlaysServerCommandsThroughTheHandlers() throws Exception {
        // Each script line after the session line is one server command, played in order: a Get, a
        // Replace, two Adds that build a node and its leaf, then two Execs.
        DmServer server = DmServer.load(new StringReader("session " + CIDC + "\n"
                + "get ./DevInfo/DevId\n"
                + "replace ./CDMA/NAM/MobDirNum bin 0x0a0b0c\n"
                + "add ./DMAcc/Test node\n"
                + "add ./DMAcc/Test/Addr chr http://dm.test\n"
                + "exec ./Extension/RTN\n"
                + "exec ./DMAcc/Test\n"));
        // the recorder needs a running task and session, as the task dispatcher and
        // OMADMSessionAction give it
        TaskRecorder recorder = (TaskRecorder) field(field(mEngine, "mCommandHandler"),
                "mTaskRecorder");
        Task task = new TaskFactoryImpl(recorder).getTask(mContext, mEngine,
                new Intent("com.motorola.android.intent.action.omadm.sprint.cidc"));
        recorder.addTask(task);
        recorder.recordTaskStart(task);
        recorder.recordSessionStart("t1_cidc");

        // The same session id is given to the recorder above and queried from it below.
        mEngine.triggerClientInitiatedSession(CIDC, "t1_cidc");

        awaitEnd(server);
        // Only STARTED followed by SUCCESSFUL passes; an aborted or extra state fails the list
        // comparison.
        assertEquals(List.of(DmSessionState.STARTED, DmSessionState.SUCCESSFUL), mStates);
        assertTrue(server.log().contains("  get ./DevInfo/DevId -> 200 A0000012345678"));
        assertEquals("0x0a0b0c", DataServiceStandIn.dump().get("./CDMA/NAM/MobDirNum"));
        // The recorder kept the value read before the Replace, which is the two starting bytes and
        // not the new three.
        assertArrayEquals(new byte[] {1, 2},
                recorder.getReplaceCommands("t1_cidc")[0].getOriginalData().getValueBytes());
        // the Add of ./DMAcc/Test registered the handlers its leaf and its Exec reach
        assertEquals("http://dm.test", DataServiceStandIn.dump().get("./DMAcc/Test/Addr"));
        assertTrue(server.log().contains("  exec ./Extension/RTN -> 200"));
        assertTrue(server.log().contains("  exec ./DMAcc/Test -> 500"));
    }

    /** The server hears how the session ended after the engine has told the app. */
    private static void awaitEnd(DmServer server) throws InterruptedException {
        // Polls every 10 ms for at most 1000 rounds, about ten seconds, and returns quietly on
        // timeout so that the assertions report what is missing.
        for (int i = 0; i < 1000 && server.log().stream().noneMatch(l -> l.startsWith("end"));
                i++) {
            Thread.sleep(10);
        }
    }

    private static Object field(Object object, String name) throws Exception {
        // Walks from the object's runtime class up through its superclasses, so fields declared in
        // a parent class are found as well; the first match wins.
        for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // Rethrows only when Object, which has no superclass, also lacks the field.
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }
}
