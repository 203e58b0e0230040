package com.motorola.android.omadm.sprint.client.util;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.io.IoUtils;
import com.motorola.android.omadm.common.internalshare.io.SafeFile;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Utility class that records the activation date the first time it is requested
 */
public class ActivationDateUtil {
    private static final String TAG = Utils.getShortClassName(ActivationDateUtil.class);

    /**
     * check if activation date has been set
     * 
     * @return true if activation date has not been set
     */
    private static boolean noActivationDate() {
        // Returns true only when the file is missing, holds a zero value or cannot be read.
        LogExt.logEnterMethod(TAG);
        InputStream inputStream = null;

        try {
            SafeFile activationDateFile = new SafeFile("/pds/public/hiddenmenu/data/activation_date");
            // no file
            if (!activationDateFile.exists()) {
                LogExt.d(TAG, "file is not there");
                return true;
            }

            inputStream = activationDateFile.getInputStream();

            DataInputStream dis = new DataInputStream(inputStream);
            // Reads the first 8 bytes as a big-endian long, the format saveActivationDate writes.
            // A file shorter than 8 bytes throws EOFException, an IOException, and so counts as no
            // date.
            long activationDate = dis.readLong();
            // no date string
            if (activationDate == 0) {
                LogExt.d(TAG, "no date in file");
                return true;
            }
        } catch (IOException e) {
            LogExt.w(TAG, "", e);
            return true;
        } finally {
            IoUtils.closeInputStreamSilently(inputStream);
        }

        return false;
    }

    /**
     * save activation date
     */
    private static void saveActivationDate() {
        LogExt.logEnterMethod(TAG);

        // create directory if not there
        File file = new File(
                "/pds/public/hiddenmenu/data/activation_date");
        File directory = file.getParentFile();
        if (!directory.isDirectory()) {
            // If the directory cannot be created, nothing is written and the next doNow call tries
            // again.
            if (!directory.mkdirs()) {
                LogExt.e(TAG, "fail to create directory " + directory.getAbsolutePath());
                return;
            }
        }

        // set the activation date
        OutputStream os = null;
        try {
            os = (new SafeFile("/pds/public/hiddenmenu/data/activation_date")).getOutputStream(Context.MODE_WORLD_READABLE);
            DataOutputStream dos = new DataOutputStream(os);
            // Stores milliseconds since the epoch as 8 big-endian bytes.
            dos.writeLong(System.currentTimeMillis());
        } catch (IOException e) {
            LogExt.e(TAG, "", e);
        } finally {
            IoUtils.closeOutputStreamSilently(os);
        }
    }

    /**
     * do the check now
     */
    public static void doNow() {
        // The date is written once. Later calls read a nonzero value and leave it unchanged.
        if (noActivationDate()) {
            saveActivationDate();
        }
    }

}
