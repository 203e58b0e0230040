package com.motorola.android.omadm.common.internalshare.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * A properties file whose every change is written at once through SafeFile. A missing file reads
 * as empty; an unreadable one throws IOException.
 */
public class SafeProperties {
    private SafeFile mFile = null;
    private Properties mProperties = new Properties();

    public SafeProperties(final String path) throws IOException {
        this(new File(path));
    }

    public SafeProperties(final File file) throws IOException {
        // SafeFile first recovers what an interrupted write left behind.
        mFile = new SafeFile(file);

        if (mFile.exists()) {
            load();
        }
    }

    private void load() throws IOException {
        InputStream is = null;

        try {
            is = mFile.getInputStream();
            mProperties.load(is);
        } finally {
            IoUtils.closeInputStreamSilently(is);
        }
    }

    public String getProperty(final String key) {
        return mProperties.getProperty(key);
    }

    public void setProperty(final String key, final String value) throws IOException {
        mProperties.setProperty(key, value);
        save();
    }

    public void removeProperty(final String key) throws IOException {
        mProperties.remove(key);
        save();
    }

    private void save() throws IOException {
        final OutputStream os = mFile.getOutputStream();

        try {
            mProperties.store(os, null);
        } finally {
            // Closing commits the file, so its failure is not swallowed.
            os.close();
        }
    }
}
