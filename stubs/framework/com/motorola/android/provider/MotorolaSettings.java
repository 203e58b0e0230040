/*
 * Stand-in for the device framework's settings class MotorolaSettings: its global settings are
 * kept in the platform's global settings.
 */
package com.motorola.android.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public final class MotorolaSettings {

    public static final class Global {

        public static int getInt(ContentResolver cr, String name, int def) {
            return Settings.Global.getInt(cr, name, def);
        }

        public static boolean putInt(ContentResolver cr, String name, int value) {
            return Settings.Global.putInt(cr, name, value);
        }
    }
}
