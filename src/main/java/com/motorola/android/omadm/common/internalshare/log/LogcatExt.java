/*
 * Sends each entry that passes the level filter to logcat under the master tag.
 */
package com.motorola.android.omadm.common.internalshare.log;

import android.util.Log;

/**
 * Writes entries to logcat under the master tag.
 */
class LogcatExt extends AbstractLog
{
    LogcatExt(LogConfig config)
    {
        super(config);
    }

    @Override
    protected void write(LogLevel level, String masterTag, String subTag, String msg, Throwable tr)
    {
        if (tr != null)
        {
            // A given throwable's stack trace is appended below the message text.
            msg = msg + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(level.getPriority(), masterTag, msg);
    }
}
