package com.renbevex.vdm;

/**
 * Decides whether a failed connection is retried.
 */
interface ConnectionRetryHandler {
    boolean onConnectionRetry(SessionStateObserver.SessionType sessionType, int transportError,
            int curRetryCount);
}
