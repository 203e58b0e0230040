package com.motorola.android.omadm.common.internalshare.config;

import android.content.Context;

import com.motorola.android.omadm.common.client.debug.ClientDebugDirectory;

public class ConfigFileManagerFactory
{
    /**
     * The manager of the app's bundled configuration files. This client has no debug overrides, so
     * the debug directory selects nothing.
     */
    public ConfigFileManager getConfigFileManager(Context context, ClientDebugDirectory debugDirectory)
    {
        return new ConfigFileManager(context);
    }
}
