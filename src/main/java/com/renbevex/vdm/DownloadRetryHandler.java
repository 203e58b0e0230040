package com.renbevex.vdm;

/**
 * Decides on a download retry; the result goes back to the engine.
 */
interface DownloadRetryHandler {
    int onDownloadRetry(String dlUrl, int curRetryCount, int totalRetryCount);
}
