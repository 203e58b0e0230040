/*
 * Checks that TaskRecorderImpl, fed by a CommandHandlerExt over a DataServiceAdapter, returns each
 * Get, Replace and Exec as it was sent and scopes them to the current session. The task is a
 * dynamic proxy whose every method returns "t1". After the first session's commands are compared,
 * a second session starts. Its queries must see only its own command, while the first session
 * stays reachable by its id.
 */
package com.motorola.android.omadm.sprint.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.motorola.android.omadm.common.client.task.Task;
import com.motorola.android.omadm.common.client.task.recorder.command.ExecCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.GetCommand;
import com.motorola.android.omadm.common.client.task.recorder.command.ReplaceCommand;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.ExecData;
import com.motorola.android.omadm.common.externalinterface.data.ValueType;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataServiceAdapter;
import com.motorola.android.omadm.common.externalinterface.dataservice.ExecResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.lang.reflect.Proxy;

import standin.dataservice.DataServiceStandIn;

/** Commands the engine sends through CommandHandlerExt come back from the recorder as sent. */
@RunWith(RobolectricTestRunner.class)
public class TaskRecorderImplTest {

    private static final byte[] PRL = {
        0x00, 0x0a, (byte) 0xff, (byte) 0x80, 0x7f
    };

    @Test
    public void returnsRecordedCommandsOfItsSessionOnly() throws Exception {
        DataServiceStandIn.install(new StringReader("./DevInfo/DevId\tchr\tMEID:A1000012345678\n"
                + "./CDMA/PRL/Data\tbin\t0x0102\n"));
        Application app = RuntimeEnvironment.getApplication();
        TaskRecorderImpl recorder = new TaskRecorderImpl(app);
        CommandHandlerExt handler =
                new CommandHandlerExt(app, new DataServiceAdapter(app), recorder);
        // Every Task method returns "t1"; the recorder needs nothing more from the task here.
        Task task = (Task) Proxy.newProxyInstance(Task.class.getClassLoader(),
                new Class<?>[] {Task.class}, (proxy, method, args) -> "t1");
        recorder.addTask(task);
        recorder.recordTaskStart(task);

        // Commands are recorded under this session until recordSessionFinish.
        recorder.recordSessionStart("t1_first");
        handler.get("./DevInfo/DevId");
        handler.replace(new Data("./CDMA/PRL/Data", PRL, ValueType.B64));
        ExecData exec = new ExecData("./Extension/RTN", "go", ValueType.BIN, "c1");
        handler.execute(exec);

        GetCommand get = new GetCommand("./DevInfo/DevId");
        get.setResult(new Data("./DevInfo/DevId", "MEID:A1000012345678", ValueType.CHR));
        // Commands are compared by toString, so an expected command built with the same result
        // must render identically.
        assertEquals(get.toString(), single(recorder.getGetCommands()).toString());
        ExecCommand execCommand = new ExecCommand(exec);
        execCommand.setResult(ExecResult.SUCCESS);
        assertEquals(execCommand.toString(), single(recorder.getExecCommands()).toString());
        ReplaceCommand replace = single(recorder.getReplaceCommands());
        // The original bytes are read from the data service before the change, while the new data
        // keeps the exact sent bytes and the B64 type.
        assertArrayEquals(new byte[] {1, 2}, replace.getOriginalData().getValueBytes());
        assertArrayEquals(PRL, replace.getNewData().getValueBytes());
        assertEquals(ValueType.B64, replace.getNewData().getType());
        assertTrue(replace.getResult());

        recorder.recordSessionFinish();
        // Finishing the session before starting the next one moves the recorder's current session
        // to t1_second.
        recorder.recordSessionStart("t1_second");
        handler.get("./DevInfo/Man");
        assertEquals("./DevInfo/Man", single(recorder.getGetCommands()).getKey());
        assertEquals(0, recorder.getReplaceCommands().length);
        assertEquals(0, recorder.getExecCommands().length);
        // Asking by id still reaches the first session's single Replace.
        assertEquals(1, recorder.getReplaceCommands("t1_first").length);
    }

    private static <T> T single(T[] commands) {
        assertEquals(1, commands.length);
        return commands[0];
    }
}
