/*
 * Runs network-initiated sessions whose scripts issue each kind of server prompt, answers them
 * from the host's queued answers, and checks the printed dialogs and the status and value logged
 * for each. A declined confirmation logs 304 and a cancelled one logs 214. In both cases the
 * command after it never reaches the log.
 */
package com.motorola.android.omadm.sprint.client.task;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.server.DmServer;

/** The server's prompts during a session, answered on UIAlertActivity's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ServerPromptsTest extends DeviceJobs {
    private static final String NI = "nia:dm.carrier.example:user_interaction:7";
    private static final String SESSION = "session dm.carrier.example\n";

    @Test
    public void eachPromptKindAnswersTheServer() throws Exception {
        // Answers are taken in order: "type:" enters text, "check:" ticks an entry, and a bare
        // label presses a button or picks a choice.
        String out = run(NI, SESSION + "display Your plan changes tonight\n"
                + "confirm Apply the new settings?\ninput Your ZIP code?\npassword Your PIN?\n"
                + "choice Pick a plan|Basic|Plus|Max\nchoices Pick extras|Roaming|Hotspot|Music\n",
                "OK", "YES", "type:12345", "OK", "type:4321", "OK", "Plus", "check:Roaming",
                "check:Music", "OK", "OK");
        assertTrue(out.contains("<12345>"));
        // The password dialog shows the typed 4321 as four dots.
        assertTrue(out.contains("<••••>"));
        List<String> log = DmServer.current().log();
        assertTrue(log.contains("  display Your plan changes tonight -> 200"));
        assertTrue(log.contains("  confirm Apply the new settings? -> 200 yes"));
        assertTrue(log.contains("  input Your ZIP code? -> 200 12345"));
        assertTrue(log.contains("  password Your PIN? -> 200 4321"));
        assertTrue(log.contains("  choice Pick a plan|Basic|Plus|Max -> 200 Plus"));
        // Several picked choices are reported to the server joined by commas.
        assertTrue(log.contains("  choices Pick extras|Roaming|Hotspot|Music -> 200 Roaming,Music"));
        assertTrue(mHost.answered());
    }

    @Test
    public void declinedOrCancelledConfirmationEndsTheCommands() throws Exception {
        String script = SESSION + "confirm Reset the counters?\nget ./DevInfo/DevId\n";
        run(NI, script, "NO", "OK");
        assertTrue(DmServer.current().log().contains("  confirm Reset the counters? -> 304 no"));
        run(NI, script, "CANCEL", "OK");
        assertTrue(DmServer.current().log().contains(
                "  confirm Reset the counters? -> 214 cancelled"));
        // Neither run logs the get, since both the NO and the CANCEL answers end the command list.
        assertFalse(String.join("\n", DmServer.current().log()).contains("get ./DevInfo/DevId"));
        assertTrue(mHost.answered());
    }
}
