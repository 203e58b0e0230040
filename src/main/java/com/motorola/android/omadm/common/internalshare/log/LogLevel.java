package com.motorola.android.omadm.common.internalshare.log;

import android.util.Log;

/**
 * Log severities, lowest first. The names are the legal values of the LOG_LEVEL property.
 */
public enum LogLevel
{
    VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

    private final int mPriority;

    private LogLevel(int priority)
    {
        mPriority = priority;
    }

    /** The android.util.Log priority of this level. */
    int getPriority()
    {
        return mPriority;
    }
}
