/*
 * Sets up logging for the whole application when the process starts. onCreate loads the
 * Config.props properties through a config file manager tied to the client debug directory and
 * passes them to LogExt. Android runs this before it creates the app's receivers and services, so
 * LogExt is ready for their first log calls.
 */
package com.motorola.android.omadm.common.client;

import android.app.Application;
import android.content.Context;

import com.motorola.android.omadm.common.client.debug.ClientDebugDirectory;
import com.motorola.android.omadm.common.internalshare.config.ConfigFileManagerFactory;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;

import java.io.IOException;

/**
 * The class is the entry of the application.
 *
 */
public class ClientApplication extends Application {

    private static final String TAG = Utils.getShortClassName(ClientApplication.class);

    @Override
    public void onCreate() {
        this.initializeLogExt(this);
    }

    private void initializeLogExt(Context context) {
        try {
            LogExt.init(context, new ConfigFileManagerFactory().getConfigFileManager(context,
                    new ClientDebugDirectory()).getProperties("Config.props"));
            LogExt.d(TAG, "finish the initialization of LogExt");
        } catch (IOException e) {
            // A failed config read is rethrown unchecked, so the application fails to start
            // instead of running with LogExt uninitialised.
            throw new RuntimeException(e);
        }
    }
}
