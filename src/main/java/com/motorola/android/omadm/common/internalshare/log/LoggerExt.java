package com.motorola.android.omadm.common.internalshare.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends entries to "<tag>.log" in the log directory, one line each:
 * "time LEVEL masterTag: msg", followed by the stack trace when there is one.
 */
class LoggerExt extends AbstractLog
{
    private final File mLogFile;
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    LoggerExt(String packageName, String tag, String logDirAbsolutePath, LogConfig config)
    {
        super(config);
        mLogFile = new File(logDirAbsolutePath, tag + ".log");
    }

    @Override
    protected synchronized void write(LogLevel level, String masterTag, String subTag, String msg, Throwable tr)
    {
        PrintWriter writer = null;
        try
        {
            // The file is opened per entry, so it can be removed or copied while the app runs.
            writer = new PrintWriter(new FileWriter(mLogFile, true));
            writer.println(mTimeFormat.format(new Date()) + " " + level.name() + " " + masterTag + ": " + msg);
            if (tr != null)
            {
                tr.printStackTrace(writer);
            }
        }
        catch (IOException e)
        {
            // A log write that fails is dropped; logging must not break the caller.
        }
        finally
        {
            if (writer != null)
            {
                writer.close();
            }
        }
    }
}
