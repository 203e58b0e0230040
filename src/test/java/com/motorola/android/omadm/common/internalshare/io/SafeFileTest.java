/*
 * Checks that SafeFile replaces the target only on close and that its constructor recovers or
 * removes leftover .new and .bak files. Also checks that SafeProperties persists each change at
 * once. The helpers write and read files as UTF-8 text through java.nio.
 */
package com.motorola.android.omadm.common.internalshare.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SafeFileTest {

    @Rule
    public TemporaryFolder mTmp = new TemporaryFolder();

    @Test
    public void closingOutputStreamReplacesFileAndLeavesNoTemporaries() throws IOException {
        File file = write(new File(mTmp.getRoot(), "a"), "old");
        OutputStream os = new SafeFile(file).getOutputStream();
        os.write("new".getBytes());
        // Written bytes stay out of the target until close, so a reader in the meantime still sees
        // the old content.
        assertEquals("old", read(file));

        os.close();
        // A second close must do no harm, and the file still ends up with the new content.
        os.close();

        assertEquals("new", read(file));
        assertFalse(new File(file + ".new").exists());
        assertFalse(new File(file + ".bak").exists());
    }

    @Test
    public void recoversBackupWhenCrashRemovedTheFile() throws IOException {
        File file = new File(mTmp.getRoot(), "a");
        // With the target absent, the .bak is treated as the last complete copy and the .new as
        // unfinished.
        write(new File(file + ".bak"), "complete");
        write(new File(file + ".new"), "half");

        new SafeFile(file);

        assertEquals("complete", read(file));
        assertFalse(new File(file + ".new").exists());
        assertFalse(new File(file + ".bak").exists());
    }

    @Test
    public void dropsLeftoversWhenFileIsComplete() throws IOException {
        File file = write(new File(mTmp.getRoot(), "a"), "current");
        write(new File(file + ".bak"), "older");
        write(new File(file + ".new"), "half");

        // When the target exists it wins over both leftovers, and both are removed.
        new SafeFile(file);

        assertEquals("current", read(file));
        assertFalse(new File(file + ".new").exists());
        assertFalse(new File(file + ".bak").exists());
    }

    @Test
    public void propertiesPersistAtOnceAndMissingFileIsEmpty() throws IOException {
        File file = new File(mTmp.getRoot(), "p.props");
        SafeProperties props = new SafeProperties(file);
        assertNull(props.getProperty("MD5"));

        props.setProperty("MD5", "abc");
        props.setProperty("K", "v");
        // A fresh instance on the same file sees the value, so setProperty wrote through without
        // an explicit save.
        assertEquals("abc", new SafeProperties(file).getProperty("MD5"));

        props.removeProperty("MD5");
        // Reopening by path string covers the second constructor; removing one key leaves the
        // other in place.
        SafeProperties reread = new SafeProperties(file.getPath());
        assertNull(reread.getProperty("MD5"));
        assertEquals("v", reread.getProperty("K"));
    }

    private static File write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
