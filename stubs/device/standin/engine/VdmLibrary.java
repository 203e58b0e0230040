/*
 * Stand-in for libvdmengine.so, the DM engine's native library that VdmProxy loads: the engine's
 * state and its sessions with the DM server (standin.server.DmServer). The Shadow* classes beside
 * it route the native methods of VdmProxy, VdmTreeProxy, ConfigProxy, PLStorageProxy and
 * SessionStateNotifier here. Like JNI code it calls the app's Java callbacks: the tree through
 * PLStorageProxy.open/read/close, node commands through VdmTreeProxy.on* by handler id, session
 * states through SessionStateNotifier.notify, an NIA through VdmProxy.notifyNIAMsgHandler, and
 * prompts through the MmiFactory that MmiProxy holds.
 */
package standin.engine;

import com.renbevex.android.RbException.VdmError;
import com.renbevex.vdm.MmiConfirmation;
import com.renbevex.vdm.MmiFactory;
import com.renbevex.vdm.MmiInfoMsg;
import com.renbevex.vdm.MmiInputQuery;
import com.renbevex.vdm.MmiObserver;
import com.renbevex.vdm.MmiViewContext;
import com.renbevex.vdm.NIAMsgHandler;
import com.renbevex.vdm.PLFile;
import com.renbevex.vdm.PLStorage;
import com.renbevex.vdm.SessionInitiator;
import com.renbevex.vdm.SessionStateObserver.SessionState;
import com.renbevex.vdm.SessionStateObserver.SessionType;
import com.renbevex.vdm.VdmException;

import standin.server.DmServer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Holds the engine's state in static fields shared by the app's threads and the vdm thread, and
 * reads and writes the session flags under the VdmLibrary.class lock. queue appends a session to
 * sPending and signals the vdm thread, whose run plays the queued sessions one at a time. Each
 * session asks DmServer.current() for its commands, runs them against the NodeTable loaded by
 * start() and the handlers the app registered, sends the command statuses to the server, and
 * reports session states to the notifier. Cancel, stop, proceed and prompt answers wake waiters
 * through notifyAll on the class, and waitFor also rechecks every 100 ms.
 */
final class VdmLibrary {

    /** Values are read and written in chunks of at most this many bytes. */
    private static final int CHUNK = 512;

    /** The Java objects the engine calls back (set by _create and the initInstance calls). */
    static volatile Object sProxy;
    static volatile Thread sVdmThread;
    static volatile Object sTreeProxy;
    static volatile Object sStorageProxy;
    static volatile Object sNotifier;

    /** The config values the app set, by setter name without "set". */
    static final Map<String, Object> sConfig = Collections.synchronizedMap(new HashMap<>());
    static volatile int sLogLevel;

    private static NodeTable sTree = new NodeTable();
    /** handler kind ("io", "exec", "add", "delete") -> node URI -> handler id */
    private static final Map<String, Map<String, Integer>> sHandlers = new HashMap<>();

    private static final Deque<Session> sPending = new ArrayDeque<>();
    private static Session sCurrent;
    private static boolean sCancel;
    private static boolean sStopped;
    private static boolean sProceed;

    private VdmLibrary() {
    }

    /** A triggered session: what the server is told (alert type or NIA server id) and by whom. */
    private static class Session {
        String mKey;
        SessionInitiator mInitiator;
        NIAMsgHandler mNiaHandler;
        int mUiMode;
        short mVersion;
        byte[] mVendorData;
    }

    /** The engine's side of a prompt: the user's answer, filled in by the app's dialog. */
    private static class Answer implements MmiObserver {
        boolean mDone;
        int mStatus;
        String mText;
        String[] mItems;

        private void done(final int status, final String text) {
            synchronized (VdmLibrary.class) {
                mDone = true;
                mStatus = status;
                mText = text;
                VdmLibrary.class.notifyAll();
            }
        }

        public void notfiyChoicelistSelection(final int bitflags) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mItems.length; i++) {
                if ((bitflags & (1 << i)) != 0) {
                    sb.append(sb.length() > 0 ? "," : "").append(mItems[i]);
                }
            }
            done(200, sb.toString());
        }

        public void notifyCancelEvent() {
            done(214, "cancelled");
        }

        public void notifyTimeoutEvent() {
            done(408, "timed out");
        }

        public void notifyInfoMsgClosed() {
            done(200, null);
        }

        public void notifyConfirmationResult(final boolean accepted) {
            done(accepted ? 200 : 304, accepted ? "yes" : "no");
        }

        public void notifyInputResult(final String input) {
            done(200, input);
        }
    }

    // ---- engine life cycle

    static synchronized int create(final Object proxy, final Thread vdmThread) {
        sProxy = proxy;
        sVdmThread = vdmThread;
        sConfig.clear();
        sPending.clear();
        sCurrent = null;
        sCancel = false;
        sStopped = false;
        sProceed = false;
        return 0;
    }

    /** Reads the node table from the tree storage item. */
    static int start() {
        try {
            Object file = call(sStorageProxy, "open", new Class<?>[] {int.class, int.class},
                    PLStorage.ItemType.DMTREE.ordinal(), PLStorage.AccessMode.READ.ordinal());
            if (file == null) {
                return VdmError.STORAGE_READ.val;
            }
            ByteArrayOutputStream xml = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            Class<?>[] types = {PLFile.class, byte[].class};
            int count;
            while ((count = (Integer) call(sStorageProxy, "read", types, file, buffer)) > 0) {
                xml.write(buffer, 0, count);
            }
            call(sStorageProxy, "close", new Class<?>[] {PLFile.class, boolean.class}, file, true);
            NodeTable tree = NodeTable.parse(xml.toByteArray());
            synchronized (VdmLibrary.class) {
                sTree = tree;
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return VdmError.STORAGE_READ.val;
        }
    }

    /** Drops waiting sessions; a running one ends ABORTED with SHUTTING_DOWN at its next step. */
    static synchronized void stop() {
        sPending.clear();
        sStopped = true;
        VdmLibrary.class.notifyAll();
    }

    // ---- the tree

    static synchronized int register(final String kind, final String uri, final int id) {
        Map<String, Integer> ids = sHandlers.computeIfAbsent(kind, k -> new HashMap<>());
        if (id == 0) {
            ids.remove(uri);
        } else {
            ids.put(uri, id);
        }
        return 0;
    }

    static synchronized void clearHandlers() {
        sHandlers.clear();
    }

    private static synchronized Integer handler(final String kind, final String uri) {
        Map<String, Integer> ids = sHandlers.get(kind);
        return ids == null ? null : ids.get(uri);
    }

    static synchronized String property(final String uri, final String property) {
        return "Format".equals(property) ? sTree.format(uri) : null;
    }

    static synchronized int deleteNode(final String uri) {
        return sTree.remove(uri) ? 0 : VdmError.INVALID_INPUT_PARAM.val;
    }

    // ---- sessions

    static void triggerDMSession(final String alertType, final SessionInitiator initiator) {
        Session session = new Session();
        session.mKey = alertType;
        session.mInitiator = initiator;
        queue(session);
    }

    /**
     * Reads the NIA (16-byte digest, then version, UI mode, session id and server id; the digest
     * is not checked, the app turns notification verification off).
     */
    static void triggerNIADmSession(final byte[] nia, final int size,
            final SessionInitiator initiator, final NIAMsgHandler handler) throws VdmException {
        int idLength = size >= 24 ? nia[23] & 0xff : 0;
        if (size < 24 || 24 + idLength > size) {
            throw new VdmException(VdmError.INVALID_INPUT_PARAM);
        }
        Session session = new Session();
        session.mVersion = (short) (((nia[16] & 0xff) << 2) | ((nia[17] & 0xc0) >> 6));
        session.mUiMode = (nia[17] & 0x30) >> 4;
        session.mKey = new String(nia, 24, idLength, StandardCharsets.UTF_8);
        session.mVendorData = Arrays.copyOfRange(nia, 24 + idLength, size);
        session.mInitiator = initiator;
        session.mNiaHandler = handler;
        queue(session);
    }

    private static void queue(final Session session) {
        synchronized (VdmLibrary.class) {
            sPending.add(session);
        }
        call(sVdmThread, "signal", new Class<?>[0]);
    }

    static synchronized void proceed() {
        sProceed = true;
        VdmLibrary.class.notifyAll();
    }

    static synchronized int cancel() {
        if (sCurrent != null || !sPending.isEmpty()) {
            sCancel = true;
            VdmLibrary.class.notifyAll();
        }
        return 0;
    }

    /** Plays the triggered sessions, one after another; runs on the vdm thread. */
    static int run() {
        Session session;
        while ((session = next()) != null) {
            play(session);
            synchronized (VdmLibrary.class) {
                sCurrent = null;
                sCancel = false;
                sProceed = false;
            }
        }
        return 0;
    }

    private static synchronized Session next() {
        sCurrent = sPending.poll();
        return sCurrent;
    }

    private static synchronized boolean ended() {
        return sCancel || sStopped;
    }

    /**
     * Tells an NIA's handler and waits for the app to proceed, then reports STARTED, plays the
     * server's commands for the session's key and reports COMPLETE (0, the server's error, or
     * INTERNAL when there is no server or the NIA handler failed), or ABORTED after a cancel or
     * stop.
     */
    private static void play(final Session session) {
        DmServer server = DmServer.current();
        int error = server == null ? VdmError.INTERNAL.val : 0;
        if (session.mNiaHandler != null && !ended()) {
            try {
                call(sProxy, "notifyNIAMsgHandler", new Class<?>[] {NIAMsgHandler.class, int.class,
                        short.class, byte[].class, SessionInitiator.class}, session.mNiaHandler,
                        session.mUiMode, session.mVersion, session.mVendorData, session.mInitiator);
                waitFor(() -> sProceed);
            } catch (RuntimeException e) {
                e.printStackTrace();
                error = VdmError.INTERNAL.val;
            }
        }
        if (!ended()) {
            notify(session, SessionState.STARTED, 0);
        }
        if (error == 0 && !ended()) {
            for (DmServer.Command command : server.openSession(session.mKey,
                    session.mInitiator.getId(), (String) sConfig.get("DmProxy"))) {
                if (ended()) {
                    break;
                } else if (command.mVerb.equals("error")) {
                    error = VdmError.valueOf(command.mValue).val;
                    break;
                }
                String[] data = new String[1];
                int status = execute(command, data);
                if (ended()) {
                    break;
                }
                server.status(command, status, data[0]);
                if (command.mVerb.matches("display|confirm|input|password|choices?")
                        && status != 200) {
                    break;
                }
            }
        }
        boolean aborted;
        synchronized (VdmLibrary.class) {
            aborted = sCancel || sStopped;
            if (aborted) {
                error = sCancel ? VdmError.CANCEL.val : VdmError.SHUTTING_DOWN.val;
            }
        }
        notify(session, aborted ? SessionState.ABORTED : SessionState.COMPLETE, error);
        if (server != null) {
            server.end((aborted ? "aborted " : "complete ")
                    + (error == 0 ? "0" : VdmError.fromInt(error).name()));
        }
    }

    private static void notify(final Session session, final SessionState state, final int error) {
        try {
            call(sNotifier, "notify", new Class<?>[] {int.class, int.class, int.class,
                    SessionInitiator.class}, SessionType.DM.ordinal(), state.ordinal(), error,
                    session.mInitiator);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** Waits until the condition holds or the session is cancelled or the engine stopped. */
    private static synchronized void waitFor(final BooleanSupplier condition) {
        while (!condition.getAsBoolean() && !sCancel && !sStopped) {
            try {
                VdmLibrary.class.wait(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // ---- the server's commands

    /** Runs one command against the tree; returns the OMA status and sets data[0] to the result. */
    private static int execute(final DmServer.Command c, final String[] data) {
        try {
            switch (c.mVerb) {
                case "get":
                    return get(c.mUri, data);
                case "replace":
                    return replace(c.mUri, bytes(c.mFormat, c.mValue));
                case "add":
                    return add(c.mUri, c.mFormat,
                            c.mFormat.equals("node") ? null : bytes(c.mFormat, c.mValue));
                case "delete":
                    return delete(c.mUri);
                case "exec":
                    return exec(c.mUri, c.mValue);
                case "wait":
                    final long end = System.currentTimeMillis() + Long.parseLong(c.mValue);
                    waitFor(() -> System.currentTimeMillis() >= end);
                    return 200;
                default:
                    return prompt(c, data);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            data[0] = e.toString();
            return 500;
        }
    }

    private static int get(final String uri, final String[] data) {
        String format = property(uri, "Format");
        Integer id = handler("io", uri);
        if (format == null) {
            return 404;
        } else if (format.equals("node")) {
            synchronized (VdmLibrary.class) {
                data[0] = sTree.children(uri);
            }
            return 200;
        } else if (id == null) {
            return 405;
        }
        Class<?>[] types = {int.class, byte[].class, int.class, int[].class};
        int[] count = new int[1];
        if ((Integer) call(sTreeProxy, "onReadNode", types, id, null, 0, count) != 0) {
            return 500;
        }
        byte[] value = new byte[count[0]];
        for (int offset = 0; offset < value.length; offset += CHUNK) {
            byte[] buffer = new byte[Math.min(CHUNK, value.length - offset)];
            if ((Integer) call(sTreeProxy, "onReadNode", types, id, buffer, offset, count) != 0) {
                return 500;
            }
            System.arraycopy(buffer, 0, value, offset, buffer.length);
        }
        data[0] = text(format, value);
        return 200;
    }

    private static int replace(final String uri, final byte[] value) {
        String format = property(uri, "Format");
        Integer id = handler("io", uri);
        if (format == null) {
            return 404;
        } else if (format.equals("node") || id == null) {
            return 405;
        } else if (tooLarge(value)) {
            return 413;
        }
        Class<?>[] types = {int.class, byte[].class, int.class, int.class};
        int offset = 0;
        do {
            byte[] chunk = Arrays.copyOfRange(value, offset,
                    Math.min(offset + CHUNK, value.length));
            if ((Integer) call(sTreeProxy, "onWriteNode", types, id, chunk, offset,
                    value.length) != 0) {
                return 500;
            }
            offset += CHUNK;
        } while (offset < value.length);
        return 200;
    }

    /**
     * The parent's add handler is told (data chunk, offset, total length, format, node URI, 1 for
     * an interior node), the argument order the app's handler reads.
     */
    private static int add(final String uri, final String format, final byte[] value) {
        String parent = uri.substring(0, Math.max(uri.lastIndexOf('/'), 0));
        String parentFormat = property(parent, "Format");
        Integer id = handler("add", parent);
        if (property(uri, "Format") != null) {
            return 418;
        } else if (parentFormat == null) {
            return 404;
        } else if (!parentFormat.equals("node") || id == null) {
            return 405;
        } else if (tooLarge(value)) {
            return 413;
        }
        synchronized (VdmLibrary.class) {
            sTree.add(uri, format);
        }
        byte[] all = value == null ? new byte[0] : value;
        Class<?>[] types = {int.class, byte[].class, int.class, int.class, String.class,
            String.class, int.class};
        try {
            int offset = 0;
            do {
                byte[] chunk = value == null ? null
                        : Arrays.copyOfRange(all, offset, Math.min(offset + CHUNK, all.length));
                call(sTreeProxy, "onNodeAdded", types, id, chunk, offset, all.length, format, uri,
                        value == null ? 1 : 0);
                offset += CHUNK;
            } while (offset < all.length);
        } catch (RuntimeException e) {
            deleteNode(uri);
            throw e;
        }
        return 200;
    }

    /** Deletes the node and what is below it, deepest first, telling each delete handler. */
    private static int delete(final String uri) {
        List<String> nodes;
        synchronized (VdmLibrary.class) {
            nodes = sTree.subtree(uri);
        }
        if (nodes.isEmpty()) {
            return 404;
        } else if (handler("delete", uri) == null) {
            return 405;
        }
        for (String node : nodes) {
            Integer id = handler("delete", node);
            if (id != null && (Integer) call(sTreeProxy, "onNodeDeleted",
                    new Class<?>[] {int.class, String.class}, id, node) != 0) {
                return 500;
            }
        }
        deleteNode(uri);
        return 200;
    }

    /** The handler's result: 0 accepted (202), 0x3000 + N the OMA status N, else an error. */
    private static int exec(final String uri, final String data) {
        Integer id = handler("exec", uri);
        if (property(uri, "Format") == null) {
            return 404;
        } else if (id == null) {
            return 405;
        }
        int result = (Integer) call(sTreeProxy, "onExecuteNode",
                new Class<?>[] {int.class, byte[].class, String.class}, id,
                data == null ? null : data.getBytes(StandardCharsets.UTF_8), null);
        return result == 0 ? 202 : result >= 0x3000 ? result - 0x3000 : 500;
    }

    /** Shows a prompt through the app's MmiFactory and waits for the user's answer. */
    private static int prompt(final DmServer.Command c, final String[] data) {
        MmiFactory factory = (MmiFactory) field(field(sProxy, "_mmiProxy"), "_factory");
        Answer answer = new Answer();
        String[] parts = c.mValue.split("\\|");
        MmiViewContext view = new MmiViewContext(parts[0]);
        switch (c.mVerb) {
            case "display":
                factory.createInfoMsgDlg(answer).display(view, MmiInfoMsg.InfoType.GENERIC);
                break;
            case "confirm":
                factory.createConfirmationDlg(answer).display(view,
                        MmiConfirmation.ConfirmCommand.YES_NO);
                break;
            case "input":
            case "password":
                factory.createInputQueryDlg(answer).display(view,
                        MmiInputQuery.InputType.ALPHANUMERIC, c.mVerb.equals("input")
                        ? MmiInputQuery.EchoType.PLAIN : MmiInputQuery.EchoType.MASKED, 255, "");
                break;
            default:
                answer.mItems = Arrays.copyOfRange(parts, 1, parts.length);
                factory.createChoiceListDlg(answer).display(view, answer.mItems, 0,
                        c.mVerb.equals("choices"));
                break;
        }
        waitFor(() -> answer.mDone);
        synchronized (VdmLibrary.class) {
            if (!answer.mDone) {
                return 214;
            }
            data[0] = answer.mText;
            return answer.mStatus;
        }
    }

    // ---- helpers

    private static boolean tooLarge(final byte[] value) {
        Object max = sConfig.get("MaxObjSize");
        return value != null && max != null && value.length > (Integer) max;
    }

    /** A script value as bytes: bin is 0x hex, anything else plain text. */
    private static byte[] bytes(final String format, final String value) {
        String text = value == null ? "" : value;
        return format.equals("bin") ? HexFormat.of().parseHex(text.substring(2))
                : text.getBytes(StandardCharsets.UTF_8);
    }

    private static String text(final String format, final byte[] value) {
        return format.equals("bin") ? "0x" + HexFormat.of().formatHex(value)
                : new String(value, StandardCharsets.UTF_8);
    }

    /** Calls a Java method of the app's object, as JNI would (access rules do not apply). */
    static Object call(final Object target, final String name, final Class<?>[] types,
            final Object... args) {
        try {
            Method method = target.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(final Object target, final String name) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
