package com.motorola.android.omadm.sprint.client.task.ui;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.motorola.android.omadm.common.client.service.OMADMService;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

/**
 * The base class for UI which provide
 * following functionalities.
 * * keep screen on
 * * bind to service and initialize UI when service connected
 *
 */
public abstract class BaseActivity extends Activity {
    private static final String TAG = Utils.getShortClassName(BaseActivity.class);

    private StatusBarManager mStatusBarManager = null;

    /**
     * Service helper.
     */
    protected OMADMService.ServiceHelper mService;
    /**
     * mService is non-null only between connect and disconnect.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ArgumentUtils.checkForNull(service);
            mService = (OMADMService.ServiceHelper)service;
            // Subclasses build their UI here, so this runs only once the service helper is
            // available.
            continueOnServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogExt.logEnterMethod(TAG);

        // Fetched before the subclass hooks run, since disableStatusBar uses it without a null
        // check.
        mStatusBarManager =
                (StatusBarManager)getApplicationContext().getSystemService(
                        "statusbar");

        if (needKeepScreenOn()) {
            keepScreenOn();
        }

        continueOnCreate();

        // Binding comes last, so subclass state from continueOnCreate is ready when the connection
        // callback fires.
        bindService();
    }

    /**
     * Whether keep the screen on. Sub class should overwrite this method to decide.
     */
    protected abstract boolean needKeepScreenOn();

    /**
     * Keep screen on when activity is running.
     */
    protected void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }
    private void bindService() {
        Intent intent = new Intent(this, OMADMService.class);
        // Using BIND_AUTO_CREATE so service will be created prior to binding.
        ArgumentUtils.checkTrue(bindService(intent, mConnection, Context.BIND_AUTO_CREATE));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogExt.logEnterMethod(TAG);
        unbindServiceIfNeed();
        // Restores the status bar that subclasses disable while their screen is shown.
        enableStatusBar();
    }

    /**
     * Override dispatchKeyEvent.
     * This will globally disable the use of all hard key buttons for user.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event is consumed, so no hardware key, Back included, reaches the activity or
        // its views.
        return true;
    }

    private void enableStatusBar() {
        if (mStatusBarManager != null) {
            mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
        } else {
            LogExt.e(TAG, "mStatusBarManager is null");
        }
    }

    /**
     * Disable status bar include thumbnail
     */
    protected void disableStatusBar() {
        int flags = StatusBarManager.DISABLE_NONE;
        // disable thumbnail
        flags |= StatusBarManager.DISABLE_RECENT;
        mStatusBarManager.disable(flags);
    }

    private void unbindServiceIfNeed() {
        // onCreate's bind stands until it is undone, whether or not the service is connected.
        unbindService(mConnection);
    }

    /**
     * To continue call from onCreate().
     */
    protected abstract void continueOnCreate();

    /**
     * Call when service connected.
     */
    protected abstract void continueOnServiceConnected();
}
