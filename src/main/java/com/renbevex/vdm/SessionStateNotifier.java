/*
 * Fans session state changes out from native code to Java observers. Native code calls notify,
 * which logs the initiator and passes enum-converted type and state to each registered observer in
 * registration order.
 */
package com.renbevex.vdm;

import java.util.ArrayList;
import java.util.Iterator;

class SessionStateNotifier {
    static {
        initIDs();
    }

    /**
     * Kept in registration order. Duplicates are allowed, since ArrayList.add always succeeds, and
     * a duplicate observer is notified once per entry.
     */
    private ArrayList <SessionStateObserver>observers;

    public SessionStateNotifier() {
        initInstance();
        observers = new ArrayList <SessionStateObserver>();
    }

    public boolean registerObserver(SessionStateObserver observer) {
        VdmLog.d("vDM", "SSC: registerObserver: " + observer);
        return observers.add(observer);
    }

    public boolean unregisterObserver(SessionStateObserver observer) {
        VdmLog.d("vDM", "SSC: unregisterObserver: " + observer);
        // Removes only the first matching entry, returning false if the observer was never
        // registered.
        return observers.remove(observer);
    }

    protected void notify(int type, int state, int error,
                          SessionInitiator initiator) {
        String logMessage = "SSC: notify (initiator = ";
        if(initiator == null) {
            logMessage = logMessage + "NULL)";
        } else {
            logMessage = logMessage + initiator.getId() + ")";
        }
        VdmLog.d("vDM", logMessage);

        // An observer must not register or unregister from inside its notify callback, because
        // changing the list during this iteration makes the iterator throw
        // ConcurrentModificationException.
        for (Iterator<SessionStateObserver> i = observers.iterator(); i.hasNext();) {
            SessionStateObserver observer = i.next();
            observer.notify(SessionStateObserver.SessionType.fromInt(type),
                       SessionStateObserver.SessionState.fromInt(state),
                       error,
                       initiator);
        }
    }

    protected void notify(int type, int state, int error, String initiator) {
        // Wraps a native initiator string so observers see a SessionInitiator, for example "dm"
        // becomes id "dm(native)".
        notify(type, state, error, new NativeInitiator(initiator + "(native)"));
    }
    public native void terminate();
    private static native void initIDs();
    private native void initInstance();
    private class NativeInitiator implements SessionInitiator {
        private String nativeInitiatorId;

        NativeInitiator(String id) {
            nativeInitiatorId = id;
        }

        public String getId() {
            return nativeInitiatorId;
        }
    };
}
