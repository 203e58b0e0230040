package com.renbevex.vdm;

/**
 * Receives session state changes from the engine. The ints the engine passes are ordinals.
 */
public interface SessionStateObserver {

    public enum SessionType {
        DM, DL;

        public static SessionType fromInt(int type) {
            return values()[type];
        }
    }

    public enum SessionState {
        STARTED, ABORTED, COMPLETE;

        public static SessionState fromInt(int state) {
            return values()[state];
        }
    }

    public void notify(SessionType type, SessionState state, int error,
            SessionInitiator initiator);
}
