/*
 * Writes a file's new contents beside it and swaps them in with a backup, so that a write cut
 * short can be rolled back. Data first goes to a sibling .new file; committing sets its read
 * permission, moves the current file to .bak, renames .new onto the file and deletes .bak.
 * copyFrom commits after copying its stream, while the stream from getOutputStream commits when it
 * is closed with no write or flush error. The constructor settles any half-finished commit left on
 * disk, so getInputStream reads the settled file.
 */
package com.motorola.android.omadm.common.internalshare.io;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SafeFile {
    private File mFile = null;
    /**
     * All three paths are the target's absolute path plus a suffix, e.g. /data/a.cfg gives
     * /data/a.cfg.bak and /data/a.cfg.new.
     */
    private File mBakFile = null;
    private File mNewFile = null;

    public SafeFile(final File file) throws IOException {
        ArgumentUtils.checkForNull(file);

        mFile = file;
        mBakFile = new File(file.getAbsolutePath() + ".bak");
        mNewFile = new File(file.getAbsolutePath() + ".new");

        // Runs on every construction, so leftovers are settled before any read or write through
        // this object.
        removeTemporaryFiles();
    }

    public SafeFile(final String filePath) throws IOException {
        this(newFile(filePath));
    }

    private static File newFile(final String filePath) {
        ArgumentUtils.checkForContent(filePath);

        return new File(filePath);
    }

    // Cleans up leftovers of an interrupted write, restoring the backup if the original is gone
    private void removeTemporaryFiles() throws IOException {
        // The .new file is dropped even if complete: a crash between the backup and the rename
        // then falls back to the .bak copy, that is, the old contents.
        removeNewFileIfExists();

        // With the file present, a .bak is left from a commit that had already renamed .new and is
        // deleted; with the file gone, the .bak holds the last committed contents and is renamed
        // back.
        if (exists()) {
            removeBakFileIfExists();
        } else {

            if (bakFileExists()) {
                recoverBakFile();
            }
        }
    }

    private void removeNewFileIfExists() throws IOException {
        IoUtils.removeFileIfExists(mNewFile);
    }

    public boolean exists() {
        // isFile is false for a directory or a missing path, so both count as absent.
        return mFile.isFile();
    }

    private void removeBakFileIfExists() throws IOException {
        IoUtils.removeFileIfExists(mBakFile);
    }

    private boolean bakFileExists() {
        return mBakFile.isFile();
    }

    private void recoverBakFile() throws IOException {
        IoUtils.renameFileIfExists(mBakFile, mFile);
    }

    public void copyFrom(final InputStream is) throws IOException {
        // MODE_PRIVATE leaves the new file's permissions as created.
        copyFrom(is, Context.MODE_PRIVATE);
    }

    public void copyFrom(final InputStream is, final int mode) throws IOException {
        ArgumentUtils.checkForNull(is);

        // If writing throws, the commit is skipped and the partial .new stays until the next
        // SafeFile for this path removes it.
        writeNewFile(is);
        formalizeNewFile(mode);
    }

    private void writeNewFile(final InputStream is) throws IOException {
        OutputStream os = null;

        try {

            try {
                os = new FileOutputStream(mNewFile);
            } catch (FileNotFoundException e) {
                throw e;
            }

            copy(is, os);
        } finally {
            // Runs even when the copy throws, so the .new file is not left open.
            IoUtils.closeOutputStreamSilently(os);
        }
    }

    private void copy(final InputStream is, final OutputStream os) throws IOException {
        // Copies in 512-byte chunks until read returns -1, e.g. 1300 bytes go out as 512, 512 and
        // 276.
        byte[] buf = new byte[512];

        while (true) {
            final int len = is.read(buf);

            if (len == -1) {
                break;
            }

            os.write(buf, 0, len);
        }
    }

    // Replaces the original file with the new one, keeping a backup until the rename is done
    private void formalizeNewFile(final int mode) throws IOException {
        // The permission is set on .new before the rename, so the file appears at its final path
        // already readable.
        changeReadPermissionIfNeed(mode);
        // Moving the original aside before the rename means a crash between the two leaves a .bak
        // that the constructor restores.
        backupOriginalFileIfExists();
        renameNewFile();
        removeBakFileIfExists();
    }

    private void changeReadPermissionIfNeed(final int mode) {
        if (Context.MODE_WORLD_READABLE == mode) {
            // Passing false as the second argument extends read access beyond the owner.
            mNewFile.setReadable(true, false);
        }
    }

    private void backupOriginalFileIfExists() throws IOException {
        IoUtils.renameFileIfExists(mFile, mBakFile);
    }

    private void renameNewFile() throws IOException {
        IoUtils.renameFileIfExists(mNewFile, mFile);
    }

    public InputStream getInputStream() throws IOException {
        // Reads the committed file itself, never .new or .bak.
        return new FileInputStream(mFile);
    }

    public OutputStream getOutputStream() throws IOException {
        return getOutputStream(Context.MODE_PRIVATE);
    }

    public OutputStream getOutputStream(final int mode) throws IOException {
        // Opening the stream creates or truncates .new at once; the file itself is unchanged until
        // close.
        return new OutputStreamExt(mode);
    }

    /**
     * Wraps the .new stream and records any write or flush error, so that close either commits or
     * discards.
     */
    private class OutputStreamExt extends OutputStream {
        private OutputStream mOs = null;
        private boolean mNoWriteException = true;
        private boolean mClosed = false;
        /**
         * Mode given to getOutputStream, applied only at commit.
         */
        private int mMode = 0;

        public OutputStreamExt(final int mode) throws FileNotFoundException {
            mOs = new FileOutputStream(mNewFile);

            mMode = mode;
        }

        @Override
        public void write(int oneByte) throws IOException {
            try {
                mOs.write(oneByte);
            } catch (IOException e) {
                mNoWriteException = false;
                throw e;
            }
        }

        @Override
        public void close() throws IOException {
            // Only the first close commits; another would move the committed file to the backup
            // and delete it.
            if (mClosed) {
                return;
            }
            mClosed = true;
            mOs.close();

            // After any failed write or flush the partial .new is deleted and the original file
            // stays as it was.
            if (mNoWriteException) {
                formalizeNewFile(mMode);
            } else {
                removeNewFileIfExists();
            }
        }

        @Override
        public void flush() throws IOException {
            try {
                mOs.flush();
            } catch (IOException e) {
                mNoWriteException = false;
                throw e;
            }
        }
    }

}
