package com.motorola.android.omadm.common.client.engine;

/**
 * @exclude
 *
 */
public interface SessionListener {
    /**
     * it receives event type, event code and message.
     *
     * @param state of the session.
     * @param code of the event.
     * @param msg of the session.
     */
    void onStateChange(DmSessionState state, int code, String msg);
}
