package com.motorola.android.omadm.common.internalshare.log;

/**
 * A LogExt plugin. Entries below the configured LOG_LEVEL are dropped; the rest go to write.
 */
abstract class AbstractLog
{
    private final LogLevel mLogLevel;

    protected AbstractLog(LogConfig config)
    {
        mLogLevel = config.getLogLevel();
    }

    void log(LogLevel level, String masterTag, String subTag, String msg)
    {
        log(level, masterTag, subTag, msg, null);
    }

    void log(LogLevel level, String masterTag, String subTag, String msg, Throwable tr)
    {
        if (level.compareTo(mLogLevel) >= 0)
        {
            write(level, masterTag, subTag, msg, tr);
        }
    }

    /** msg already starts with subTag; tr may be null. */
    protected abstract void write(LogLevel level, String masterTag, String subTag, String msg, Throwable tr);
}
