package com.motorola.android.omadm.common.internalshare.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and stream helpers. The close methods accept null and swallow failures.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void mkDirIfNotExists(final File dir) throws IOException {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create directory " + dir);
        }
    }

    public static void removeFileIfExists(final File file) throws IOException {
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    // Does nothing when from does not exist; replaces to when it does.
    public static void renameFileIfExists(final File from, final File to) throws IOException {
        if (from.exists() && !from.renameTo(to)) {
            throw new IOException("cannot rename " + from + " to " + to);
        }
    }

    public static void closeInputStreamSilently(final InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                // closing silently
            }
        }
    }

    public static void closeOutputStreamSilently(final OutputStream os) {
        if (os != null) {
            try {
                os.close();
            } catch (IOException e) {
                // closing silently
            }
        }
    }
}
