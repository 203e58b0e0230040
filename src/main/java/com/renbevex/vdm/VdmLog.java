package com.renbevex.vdm;

import android.util.Log;

/**
 * Engine logging in plain Java; it runs before the native library is loaded.
 */
class VdmLog {
    static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
