/*
 * Stand-in for the DM server (the carrier's OMA-DM server that commands devices). The engine
 * stand-in opens a session here with the alert type the client sends, or the server id of an NIA,
 * plays the commands the script lists for it and reports each status the device returned; every
 * command and status is printed to System.out.
 *
 * Script (a plain text file; blank lines and lines starting with # are skipped):
 *   session KEY                  the commands of one session, up to the next "session" line.
 *                                KEY: the alert type, or the NIA's server id. Sessions with
 *                                the same KEY are served in order, the last one again after.
 *                                Printed with the proxy the engine was set to use, if any.
 *   get URI
 *   replace URI FORMAT VALUE     FORMAT chr|int|bool|bin; VALUE the rest of the line (may be
 *                                empty), bin as 0x hex
 *   add URI node                 an interior node
 *   add URI FORMAT VALUE         a leaf
 *   delete URI
 *   exec URI [DATA]
 *   display TEXT
 *   confirm TEXT                 the user's No or Cancel ends the session's commands
 *   input TEXT                   text the user types; "password" for masked input
 *   choice TEXT|ITEM|ITEM...     one choice; "choices" for several
 *   error NAME                   the session ends here with engine error NAME (e.g. AUTHENTICATION)
 *   wait MS                      the server takes MS milliseconds to answer (a cancel cuts it short)
 * A prompt the user cancels (or lets time out) ends the session's commands too. The device's
 * status: 200 done, 202 accepted, 214 cancelled by the user, 304 declined, 404 no such node,
 * 405 not allowed (no handler), 408 timed out, 413 too large, 418 already there, 500 failed.
 */
package standin.server;

import com.renbevex.android.RbException.VdmError;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DmServer {

    private static DmServer sCurrent;

    private final Map<String, List<List<Command>>> mSessions = new HashMap<>();
    private final Map<String, Integer> mServed = new HashMap<>();
    private final List<String> mLog = Collections.synchronizedList(new ArrayList<>());

    /** One command of a session: its verb and the rest of its script line split up. */
    public static class Command {
        public final String mVerb;
        public final String mUri;
        public final String mFormat;
        /** value (replace, add), data (exec), text (prompts) or error name */
        public final String mValue;

        Command(final String verb, final String uri, final String format, final String value) {
            mVerb = verb;
            mUri = uri;
            mFormat = format;
            mValue = value;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(mVerb);
            for (String part : new String[] {mUri, mFormat, mValue}) {
                if (part != null) {
                    sb.append(' ').append(part);
                }
            }
            return sb.toString();
        }
    }

    public static DmServer load(final File script) throws IOException {
        try (Reader reader = new FileReader(script, StandardCharsets.UTF_8)) {
            return load(reader);
        }
    }

    /** Reads the script and makes this the server the device reaches. */
    public static DmServer load(final Reader script) throws IOException {
        DmServer server = new DmServer();
        BufferedReader reader = new BufferedReader(script);
        List<Command> commands = null;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+", 2);
            String verb = words[0];
            String rest = words.length > 1 ? words[1] : "";
            if (verb.equals("session")) {
                commands = new ArrayList<>();
                server.mSessions.computeIfAbsent(rest, k -> new ArrayList<>()).add(commands);
                continue;
            }
            if (commands == null) {
                throw new IOException("command before any session: " + line);
            }
            commands.add(parse(verb, rest, line));
        }
        sCurrent = server;
        return server;
    }

    private static Command parse(final String verb, final String rest, final String line)
            throws IOException {
        String[] parts = rest.split("\\s+", 3);
        switch (verb) {
            case "get":
            case "delete":
                return new Command(verb, parts[0], null, null);
            case "exec":
                return new Command(verb, parts[0], null,
                        parts.length > 1 ? rest.split("\\s+", 2)[1] : null);
            case "replace":
            case "add":
                if (parts.length < 2) {
                    throw new IOException("URI and format expected: " + line);
                }
                return new Command(verb, parts[0], parts[1], parts.length > 2 ? parts[2] : null);
            case "error":
                try {
                    VdmError.valueOf(rest);
                } catch (IllegalArgumentException e) {
                    throw new IOException("unknown engine error: " + line);
                }
                return new Command(verb, null, null, rest);
            case "wait":
            case "display":
            case "confirm":
            case "input":
            case "password":
            case "choice":
            case "choices":
                return new Command(verb, null, null, rest);
            default:
                throw new IOException("unknown command: " + line);
        }
    }

    /** The server the device reaches, or null when no script was loaded. */
    public static DmServer current() {
        return sCurrent;
    }

    /**
     * Opens a session for this key, reached through the proxy the engine was set to use (null for
     * none): the commands to send (none when the script has none).
     */
    public synchronized List<Command> openSession(final String key, final String initiator,
            final String proxy) {
        print("session " + key + " (" + initiator + ")"
                + (proxy != null ? " via proxy " + proxy : ""));
        List<List<Command>> sessions = mSessions.get(key);
        if (sessions == null) {
            print("  (no commands for " + key + ")");
            return Collections.emptyList();
        }
        int served = mServed.merge(key, 1, Integer::sum);
        return sessions.get(Math.min(served, sessions.size()) - 1);
    }

    /** The device's status for a command, with the data it returned (if any). */
    public void status(final Command command, final int status, final String data) {
        print("  " + command + " -> " + status + (data != null ? " " + data : ""));
    }

    /** How the session ended, as the engine reports it. */
    public void end(final String result) {
        print("end " + result);
    }

    /** Everything printed so far, one entry a line. */
    public List<String> log() {
        synchronized (mLog) {
            return new ArrayList<>(mLog);
        }
    }

    private void print(final String line) {
        mLog.add(line);
        System.out.println("[DM server] " + line);
    }
}
