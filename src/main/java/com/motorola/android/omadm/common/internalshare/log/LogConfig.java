package com.motorola.android.omadm.common.internalshare.log;

import java.util.Properties;

/**
 * Logging settings read from properties: LOG_LEVEL (a LogLevel name, INFO when absent),
 * LOG_TO_FILE (false when absent) and LOG_FILE_DIRECTORY (the log file's directory).
 */
class LogConfig
{
    private final LogLevel mLogLevel;
    private final boolean mLogToFile;
    private final String mLogFileDirectory;

    LogConfig(Properties prop)
    {
        mLogLevel = LogLevel.valueOf(prop.getProperty("LOG_LEVEL", LogLevel.INFO.name()).trim());
        mLogToFile = Boolean.parseBoolean(prop.getProperty("LOG_TO_FILE", "false").trim());
        mLogFileDirectory = prop.getProperty("LOG_FILE_DIRECTORY");
    }

    LogLevel getLogLevel()
    {
        return mLogLevel;
    }

    boolean logToFile()
    {
        return mLogToFile;
    }

    String getLogFileDirectory()
    {
        return mLogFileDirectory;
    }
}
