/*
 * Loads configuration files from the app's assets, as parsed Properties or as raw streams;
 * getProperties opens its stream through open and closes it itself, while open leaves closing to
 * its caller.
 */
package com.motorola.android.omadm.common.internalshare.config;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.io.IoUtils;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the configuration files bundled in the app's assets.
 */
public class ConfigFileManager
{
    private Context mContext = null;

    ConfigFileManager(Context context)
    {
        ArgumentUtils.checkForNull(context);
        mContext = context;
    }

    public Properties getProperties(String fileName) throws IOException
    {
        Properties prop = new Properties();
        InputStream in = null;
        try
        {
            in = open(fileName);
            prop.load(in);
        }
        finally
        {
            // Runs even when open or load throws; in is still null if open failed, which the
            // silent close accepts.
            IoUtils.closeInputStreamSilently(in);
        }
        return prop;
    }

    /** A fresh stream on every call; the caller closes it. */
    public InputStream open(String fileName) throws IOException
    {
        ArgumentUtils.checkForContent(fileName);
        return mContext.getAssets().open(fileName);
    }
}
