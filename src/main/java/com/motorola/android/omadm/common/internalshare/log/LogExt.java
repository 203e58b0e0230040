/*
 * Routes every log call through a static list of logger plugins, passing each one a master tag
 * built from the app label and version and a sub tag naming the current thread and the caller's
 * tag. When the class loads, it installs one logcat plugin: debug level on debuggable builds, info
 * level otherwise. Calling init replaces that list with a logcat plugin and, if the configuration
 * asks for it, a file logger in a directory it creates on demand. The d/i/w/e helpers and the
 * method-entry helpers all go through the same private log method, so the plugin list and the two
 * label fields are shared state read on every call.
 */
package com.motorola.android.omadm.common.internalshare.log;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemProperties;
import android.util.Log;

import com.motorola.android.omadm.common.internalshare.io.IoUtils;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LogExt
{
    private static final String SELF_TAG = Utils.getShortClassName(LogExt.class);

    /**
     * True only when the system property reads 1; it picks the default plugin's level before init
     * runs.
     */
    private static final boolean DBG = SystemProperties.getInt("ro.debuggable", 0) == 1;

    /**
     * These defaults stay in use until init reads the app label and version name; a failed lookup
     * keeps the previous value.
     */
    private static String sTag = "OmaDmClient";
    private static String sVersion = "1.0";

    /**
     * Plugins receive each message in insertion order; init clears this list and rebuilds it.
     */
    private static final List<AbstractLog> sLoggerList = new ArrayList<AbstractLog>();

    static
    {
        addDefaultLogPlugin();
    }

    private static void addDefaultLogPlugin()
    {
        Properties prop = new Properties();
        if (DBG)
        {
            prop.put("LOG_LEVEL", LogLevel.DEBUG.name());
        }
        else
        {
            prop.put("LOG_LEVEL", LogLevel.INFO.name());
        }
        sLoggerList.add(new LogcatExt(new LogConfig(prop)));
    }

    public static void init(Context context, Properties prop) throws IOException
    {
        ArgumentUtils.checkForNull(context);
        ArgumentUtils.checkForNull(prop);
        // The list is cleared first, so if makeLogDir later throws, the list holds only the new
        // logcat plugin and the default plugin is gone.
        cleanExistentLogPlugin();
        initLogLabel(context);
        LogConfig logConfig = new LogConfig(prop);
        initLogcatExt(logConfig);
        initLoggerExt(context, logConfig);
    }

    private static void cleanExistentLogPlugin()
    {
        sLoggerList.clear();
    }

    private static void initLogLabel(Context context)
    {
        loadMasterTag(context);
        loadVersion(context);
    }

    private static void loadMasterTag(Context context)
    {
        try
        {
            // A labelRes of 0 makes getString throw NotFoundException, which is logged and leaves
            // sTag unchanged.
            int labelId = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes;
            sTag = context.getResources().getString(labelId);
        }
        catch (Resources.NotFoundException e)
        {
            Log.e(SELF_TAG, "", e);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(SELF_TAG, "", e);
        }
    }

    private static void loadVersion(Context context)
    {
        try
        {
            sVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Log.e(SELF_TAG, "", e);
        }
    }

    private static void initLogcatExt(LogConfig logConfig)
    {
        sLoggerList.add(new LogcatExt(logConfig));
    }

    private static void initLoggerExt(Context context, LogConfig logConfig) throws IOException
    {
        if (logConfig.logToFile())
        {
            File logDir = makeLogDir(logConfig.getLogFileDirectory());
            // The file logger takes the tag as already loaded by initLogLabel, so this must run
            // after that call.
            sLoggerList.add(new LoggerExt(context.getPackageName(), sTag, logDir.getAbsolutePath(), logConfig));
        }
    }

    private static File makeLogDir(String logFileDirectory) throws IOException
    {
        File logDir = new File(logFileDirectory);
        IoUtils.mkDirIfNotExists(logDir);
        return logDir;
    }

    private static void log(LogLevel logLevel, String TAG, String msg)
    {
        log(logLevel, TAG, msg, null);
    }

    private static void log(LogLevel logLevel, String TAG, String msg, Throwable tr)
    {
        ArgumentUtils.checkForNull(logLevel);
        ArgumentUtils.checkForNull(TAG);
        // Example: tag OmaDmClient, version 1.0, thread 1 named main and TAG Foo give the master
        // tag OmaDmClient[1.0] and a message prefixed with [1-main][Foo].
        String masterTag = getMasterTag();
        String subTag = getSubTag(TAG);
        msg = subTag + msg;
        for (int pos = 0; pos < sLoggerList.size(); pos++)
        {
            AbstractLog logger = sLoggerList.get(pos);
            // A null throwable selects the four-argument overload, so plugins never receive a null
            // throwable.
            if (tr != null)
            {
                logger.log(logLevel, masterTag, subTag, msg, tr);
            }
            else
            {
                logger.log(logLevel, masterTag, subTag, msg);
            }
        }
    }

    private static String getSubTag(String TAG)
    {
        return "[" + Thread.currentThread().getId() + "-" + Thread.currentThread().getName() + "][" + TAG
                + "]";
    }

    private static String getMasterTag()
    {
        return sTag + "[" + sVersion + "]";
    }

    public static void d(String TAG, String msg)
    {
        log(LogLevel.DEBUG, TAG, msg);
    }

    public static void i(String TAG, String msg)
    {
        log(LogLevel.INFO, TAG, msg);
    }

    public static void w(String TAG, String msg)
    {
        log(LogLevel.WARN, TAG, msg);
    }

    public static void e(String TAG, String msg)
    {
        log(LogLevel.ERROR, TAG, msg);
    }

    public static void w(String TAG, String msg, Throwable tr)
    {
        log(LogLevel.WARN, TAG, msg, tr);
    }

    public static void e(String TAG, String msg, Throwable tr)
    {
        log(LogLevel.ERROR, TAG, msg, tr);
    }

    public static void w(String TAG, Exception e)
    {
        w(TAG, "", e);
    }

    public static void e(String TAG, Throwable tr)
    {
        e(TAG, "", tr);
    }

    public static void logEnterMethod(String TAG, String... argNames)
    {
        // Frame 0 is this method, so index 1 is the caller whose name is logged.
        StringBuffer block = new StringBuffer(new Exception().getStackTrace()[1].getMethodName());
        block.append('(');
        for (String an : argNames)
        {
            block.append(an);
            block.append(',');
        }
        if (argNames.length == 0)
        {
            block.append(')');
        }
        else
        {
            // Overwrites the trailing comma: names a and b give caller(a,b) is called, and no
            // names give caller() is called.
            block.setCharAt(block.length() - 1, ')');
        }
        block.append(" is called");
        d(TAG, block.toString());
    }

    public static void logEnterMethodWithClassName(String TAG, String... argNames)
    {
        Exception exception = new Exception();
        // Index 1 of the same trace supplies both the short class name and the method, for example
        // Foo.bar(x) is called.
        StringBuffer block = new StringBuffer(Utils.getShortClassName(exception.getStackTrace()[1].getClassName()));
        block.append('.');
        block.append(exception.getStackTrace()[1].getMethodName());
        block.append('(');
        for (String an : argNames)
        {
            block.append(an);
            block.append(',');
        }
        if (argNames.length == 0)
        {
            block.append(')');
        }
        else
        {
            block.setCharAt(block.length() - 1, ')');
        }
        block.append(" is called");
        d(TAG, block.toString());
    }

    public static void logLeaveMethod(String TAG)
    {
        d(TAG, "leaving " + new Exception().getStackTrace()[1].getMethodName() + "()");
    }

    public static String getLog(Intent intent)
    {
        // A null intent yields intent is null, action is null instead of throwing.
        return new StringBuilder().append("intent is ").append(intent).append(", action is ")
                .append(intent == null ? null : intent.getAction()).toString();
    }

    public static void logResult(String TAG, boolean result)
    {
        d(TAG, "result is " + result);
    }
}
