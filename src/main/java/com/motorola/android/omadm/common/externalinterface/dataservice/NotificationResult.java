package com.motorola.android.omadm.common.externalinterface.dataservice;

import android.os.Bundle;

/**
 * The device actions one data-service listener asks for after a DM session. Each flag is a boolean
 * in the answer bundle, keyed by the name of its getter; a missing flag is off.
 */
public class NotificationResult {

    private final Bundle mFlags;

    NotificationResult(Bundle flags) {
        mFlags = flags;
    }

    /**
     * Turns on in this result every flag that is on in the other one. Null changes nothing.
     */
    public NotificationResult combine(NotificationResult other) {
        if (other != null && other != this) {
            for (String flag : other.mFlags.keySet()) {
                if (other.mFlags.getBoolean(flag)) {
                    mFlags.putBoolean(flag, true);
                }
            }
        }
        return this;
    }

    public boolean needRTN() {
        return mFlags.getBoolean("needRTN");
    }

    public boolean needSCRTN() {
        return mFlags.getBoolean("needSCRTN");
    }

    public boolean needCLEAR() {
        return mFlags.getBoolean("needCLEAR");
    }

    public boolean needFDR() {
        return mFlags.getBoolean("needFDR");
    }

    public boolean needReboot() {
        return mFlags.getBoolean("needReboot");
    }

    public boolean needBroadcastUpdateMessage() {
        return mFlags.getBoolean("needBroadcastUpdateMessage");
    }

    public boolean needResetRadio() {
        return mFlags.getBoolean("needResetRadio");
    }

    public boolean needRemoteRTN() {
        return mFlags.getBoolean("needRemoteRTN");
    }

    public boolean needRemoteBlockData() {
        return mFlags.getBoolean("needRemoteBlockData");
    }

    public boolean needRemoteReboot() {
        return mFlags.getBoolean("needRemoteReboot");
    }
}
