package com.renbevex.vdm;

import android.content.Context;

import com.renbevex.android.RbException.VdmError;
import com.renbevex.android.VdmLogLevel;

/**
 * Public front end of the vDM engine. Owns the vdm thread the engine runs on, the proxy to the
 * native engine and the session state notifier. A non-zero engine result becomes a VdmException
 * carrying the same error value.
 */
public class VdmEngine {
    private VdmThread _thread;
    private VdmProxy _proxy;
    private SessionStateNotifier _notifier;

    /**
     * Starts the vdm thread before the proxy, whose native engine is handed the thread. The engine
     * gets no platform logger and no comm factory: it logs and connects on its own.
     */
    public VdmEngine(Context context, MmiFactory mmiFactory, PLFactory plFactory)
            throws VdmException {
        _thread = new VdmThread(this);
        _thread.start();
        _proxy = new VdmProxy(context, mmiFactory, plFactory, null, null, _thread);
        _notifier = new SessionStateNotifier();
    }

    public void start() throws VdmException {
        check(_proxy.start());
    }

    public void stop() {
        _proxy.stop();
    }

    /**
     * Tears down the proxy and the notifier, then ends the vdm thread.
     */
    public void destroy() {
        _proxy.destroy();
        _notifier.terminate();
        _thread.quit();
    }

    /**
     * Runs pending engine work; called on the vdm thread after the engine signalled it.
     */
    void run() throws VdmException {
        check(_proxy.run());
    }

    public void triggerDMSession(String dmAccountId, String serverAlertMsg, byte[] workspaceId,
            SessionInitiator initiator) throws VdmException {
        _proxy.triggerDMSession(dmAccountId, serverAlertMsg, workspaceId,
                workspaceId == null ? 0 : workspaceId.length, initiator);
    }

    public void triggerNIADmSession(byte[] msg, SessionInitiator initiator,
            NIAMsgHandler niaMsgHandler) throws VdmException {
        _proxy.triggerNIADmSession(msg, msg.length, initiator, niaMsgHandler);
    }

    public void cancelSession() throws VdmException {
        check(_proxy.cancelSession());
    }

    public void notifyNIASessionProceed() throws VdmException {
        _proxy.notifyNIASessionProceed();
    }

    /**
     * The engine takes the level's ordinal.
     */
    public void setDefaultLogLevel(VdmLogLevel level) {
        _proxy.setDefaultLogLevel(level.ordinal());
    }

    public void setConnectionTimeout(int timeOutInSeconds) {
        _proxy.setConnectionTimeout(timeOutInSeconds);
    }

    public void registerSessionStateObserver(SessionStateObserver observer) {
        _notifier.registerObserver(observer);
    }

    public void unregisterSessionStateObserver(SessionStateObserver observer) {
        _notifier.unregisterObserver(observer);
    }

    private static void check(int errorCode) throws VdmException {
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }
}
