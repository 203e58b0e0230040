package com.motorola.android.omadm.sprint.internalshare;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Helper class to set up BOTA.
 * Registration is signalled by a flag file in the OMADM persist storage.
 */
public class BOTAHelper {
    /**
     * Registration state is only the existence of the flag file; its content is never read or
     * written.
     */
    private static final String TAG = Utils.getShortClassName(BOTAHelper.class);

    private static final File OMADM_DIR = new File("/persist/omadm");
    private static final File FUMO_REGISTRATION_FILE = new File(OMADM_DIR, "TRIGGER_FUMO_ENABLED");

    /**
     * Creates the FUMO registration flag file if it does not exist yet.
     */
    public static void register() {
        LogExt.logEnterMethod(TAG);

        // FUMO: Time to register
        OMADM_DIR.mkdir();
        // The isFile check makes register() idempotent. The mkdir result is ignored: if the
        // directory cannot be made, createNewFile fails and the IOException is rethrown unchecked.
        if (!FUMO_REGISTRATION_FILE.isFile()) {
            try {
                FUMO_REGISTRATION_FILE.createNewFile();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Removes the FUMO registration flag file.
     */
    public static void unregisterFUMO() {
        LogExt.logEnterMethod(TAG);

        // An absent file is not an error. Only a failed delete of an existing file throws.
        if (FUMO_REGISTRATION_FILE.isFile() && !FUMO_REGISTRATION_FILE.delete()) {
            throw new RuntimeException("fail to remove file " + FUMO_REGISTRATION_FILE.getAbsolutePath());
        }
    }

    public static boolean isRegistered() {
        LogExt.logEnterMethod(TAG);

        return FUMO_REGISTRATION_FILE.isFile();
    }

    /**
     * If setup is not there, schedule the FUMO trigger after the given delay in seconds.
     * On the other hand, if setup is there, we simply register us.
     */
    public static void startWithDelay(Context context, int haltTime) {
        LogExt.logEnterMethod(TAG);

        if (setupIsThere(context)) {
            register();
        } else {
            start(context, haltTime);
        }
    }

    /**
     * Checks whether the setup home activity is enabled.
     */
    private static boolean setupIsThere(Context context) {
        LogExt.logEnterMethod(TAG);
        PackageManager pm = context.getPackageManager();
        ComponentName con = new ComponentName("com.motorola.setup", "com.motorola.setup.HomeActivity");
        Boolean ret = false;
        try {
            // Both enabled and default states count as present. An IllegalArgumentException,
            // thrown for an unknown component, counts as not present and leads to the alarm path.
            if (pm.getComponentEnabledSetting(con)
                    == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                LogExt.d(TAG, "setup is not there");
            } else {
                LogExt.d(TAG, "setup is there");
                ret = true;
            }
        } catch (IllegalArgumentException e) {
            LogExt.d(TAG, e.toString());
        }
        return ret;
    }

    /**
     * Schedules a service start with the FUMO trigger intent after the given delay in seconds.
     */
    private static void start(Context context, int haltTime) {
        LogExt.logEnterMethod(TAG);

        AlarmManager alarm = (AlarmManager) context
                .getSystemService(android.content.Context.ALARM_SERVICE);
        ArgumentUtils.checkForNull(alarm);
        LogExt.d(TAG, "schedule notification in " + haltTime + " seconds");
        // This is a general OMADM intent to trigger an OMADM FUMO session.
        Intent triggerFumoIntent =
                new Intent("com.motorola.android.omadm.sprint.client.trigger_fumo");
        // haltTime * 1000 is int arithmetic before widening to long, so haltTime must stay below
        // 2147484 seconds. For example, 30 gives 30000 ms. RTC_WAKEUP fires even if the device is
        // asleep.
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + haltTime * 1000, PendingIntent.getService(context, 0, triggerFumoIntent,
                        // The pending intent can be used only once.
                        PendingIntent.FLAG_ONE_SHOT));
    }
}
