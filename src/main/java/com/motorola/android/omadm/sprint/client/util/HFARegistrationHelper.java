/*
 * Records HFA registration as a marker file under /persist/omadm. register creates the file,
 * isRegistered reports whether it exists and unregister deletes it. The file on disk is the only
 * state, so the flag lasts across calls and process restarts, and any order of calls is allowed.
 */
package com.motorola.android.omadm.sprint.client.util;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;

import java.io.File;
import java.io.IOException;

public class HFARegistrationHelper {
	
	private static final String TAG = Utils.getShortClassName(HFARegistrationHelper.class);
    private static final File OMADM_DIR = new File("/persist/omadm");
    private static final File REGISTRATION_FILE = new File("/persist/omadm/HFA_REGISTERED");
    
    public static boolean register() {
        LogExt.logEnterMethod(TAG);
        boolean ret = true;
        // The mkdir result is not checked; it returns false when the directory already exists. If
        // the directory is really absent, createNewFile throws IOException and the method returns
        // false.
        OMADM_DIR.mkdir();
        if (!REGISTRATION_FILE.isFile()) {
            try {
                ret = REGISTRATION_FILE.createNewFile();
            } catch (IOException e) {
                LogExt.e(TAG, e);
                ret = false;
            }
        }
        LogExt.logResult(TAG, ret);
        LogExt.logLeaveMethod(TAG);
        return ret;
    }
    
    public static boolean isRegistered() {
        LogExt.logEnterMethod(TAG);
        boolean ret = REGISTRATION_FILE.isFile();
        
        LogExt.logResult(TAG, ret);
        LogExt.logLeaveMethod(TAG);
        return ret;
    }

    public static boolean unregister() {
        LogExt.logEnterMethod(TAG);
        boolean ret = true;
        // A missing file counts as already unregistered, so the method returns true.
        if (REGISTRATION_FILE.isFile()) {
           ret = REGISTRATION_FILE.delete();
        }
        LogExt.logResult(TAG, ret);
        LogExt.logLeaveMethod(TAG);
        return ret;
    }
}
