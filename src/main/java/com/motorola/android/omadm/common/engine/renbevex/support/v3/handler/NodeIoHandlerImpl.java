/*
 * Serves byte-level reads and writes of one DM tree node for the renbevex VDM engine. Reads go to
 * an inner ReadHelper and writes to an inner WriteHelper, both bound to the same URI and
 * CommandHandler. Reads fetch the node's value through CommandHandler.get and cache it, so a value
 * handed over across several buffer-sized calls comes from one fetch. Writes build a Data carrying
 * the node's type from TreeHelper and pass it to CommandHandler.replace. Runtime failures in
 * either path reach the engine as VdmException.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import com.motorola.android.omadm.common.client.engine.CommandHandler;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.android.RbException;
import com.renbevex.vdm.NodeIoHandler;
import com.renbevex.vdm.VdmException;

/**
 * This is for renbevex V3 IO operations.
 * 
 */
public class NodeIoHandlerImpl implements NodeIoHandler {
    public static final String TAG = Utils.getShortClassName(NodeIoHandlerImpl.class);

    // helper class to handler read operations
    private ReadHelper mReadHelper = null;

    // helper class to handler write operations
    private WriteHelper mWriteHelper = null;

    /**
     * @param uri : The DM tree node on which the operation is performed.
     * @param commandHandler : The DM Engine object.
     */
    public NodeIoHandlerImpl(String uri, CommandHandler commandHandler, TreeHelper treeHelper) {
        mReadHelper = new ReadHelper(uri, commandHandler);
        mWriteHelper = new WriteHelper(uri, commandHandler, treeHelper);
    }

    /** {@inheritDoc} */
    @Override
    public int read(int offset, byte[] buffer) throws VdmException {
        // Only RuntimeException is rewrapped, keeping its message. A VdmException from the helper
        // passes through unchanged.
        try {
            return mReadHelper.read(offset, buffer);
        } catch (RuntimeException e) {
            LogExt.e(TAG, e);
            throw new VdmException(e.getMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    public void write(int offset, byte[] value, int bytesCount) throws VdmException {
        // Same wrapping as read: runtime failures become VdmException with the original message.
        try {
            mWriteHelper.write(offset, value, bytesCount);
        } catch (RuntimeException e) {
            LogExt.e(TAG, e);
            throw new VdmException(e.getMessage());
        }
    }

    /**
     * Keeps the node value between calls. The cache is dropped once the last chunk has been copied
     * or when a read arrives out of sequence.
     */
    private class ReadHelper {
        private String mUri = null;

        private CommandHandler mCommandHandler = null;

        // cache data of current node
        private byte[] mValue = null;

        // when the value is get from server.
        private long mTimestampOfValue = -1;

        /**
         * Initializes with URI and CommandHandler.
         * 
         * @param uri : The DM tree node on which the operation is performed.
         * @param commandHandler : The DM Engine object.
         */
        public ReadHelper(String uri, CommandHandler commandHandler) {
            mUri = uri;
            mCommandHandler = commandHandler;
        }

        /**
         * A null buffer asks for the value length. Offset 0 starts a read and fetches if the cache
         * is empty or stale. A later offset continues from the cache without refetching. Every
         * successful branch returns the full value length, not the number of bytes copied.
         */
        public int read(int offset, byte[] data) throws VdmException {
            LogExt.logEnterMethodWithClassName(TAG, Integer.toString(offset), data == null ? "null" : "byte["
                    + data.length + "]", mUri);
            int valueLength = 0;
            if (isGettingValueLength(data)) {
                getValueIfNoValidValue();
                valueLength = mValue.length;
            } else if (isReadingFromBeginning(offset, data)) {
                getValueIfNoValidValue();
                valueLength = readDataAndCleanItOnceFinish(mValue, offset, data);
            } else if (isReadingFromMiddle(mValue, offset, data)) {
                valueLength = readDataAndCleanItOnceFinish(mValue, offset, data);
            } else {
                // An offset above 0 with no cached value means the read sequence was broken, so
                // the state is reset before failing.
                cleanValue();
                throw new VdmException(RbException.VdmError.INTERNAL);
            }
            return valueLength;
        }

        private boolean isGettingValueLength(byte[] data) {
            LogExt.logEnterMethodWithClassName(TAG);
            return data == null;
        }

        private void getValueIfNoValidValue() throws VdmException {
            LogExt.logEnterMethodWithClassName(TAG);
            if (isValueValid()) {
                LogExt.d(TAG, "value is valid");
            } else {
                LogExt.d(TAG, "begin to query value");
                Data data = mCommandHandler.get(mUri);
                // The returned key must equal this node's URI. A null result or a different key
                // throws and leaves the cache untouched.
                if (data != null && data.getKey().equals(mUri)) {
                    LogExt.d(TAG, "value is " + data.getValue());
                    mValue = data.getValueBytes();
                    mTimestampOfValue = System.currentTimeMillis();
                } else {
                    throw new VdmException("get wrong data of node " + mUri);
                }
            }
        }

        private boolean isValueValid() {
            // A timestamp of -1 always comes with a null value, so the null check alone rejects an
            // empty cache. A value fetched 1000 ms or more ago counts as stale.
            return mValue != null && (System.currentTimeMillis() - mTimestampOfValue < 1000);
        }

        private boolean isReadingFromBeginning(int offset, byte[] data) {
            LogExt.logEnterMethodWithClassName(TAG);
            return offset == 0 && data != null;
        }

        /**
         * @return how many bytes are read.
         */
        private int readDataAndCleanItOnceFinish(byte[] value, int offset, byte[] data) {
            LogExt.logEnterMethodWithClassName(TAG);
            // The length is taken before cleaning, because cleanValue sets mValue to null.
            int valueLength = mValue.length;
            Utils.copyBytesAsManyAsPossible(value, offset, data, 0);
            cleanValueIfFinishRead(value, offset, data);
            return valueLength;
        }

        private void cleanValueIfFinishRead(byte[] value, int offset, byte[] data) {
            LogExt.logEnterMethodWithClassName(TAG);
            // Cleans when the remaining bytes fit in the buffer. Example: a 10-byte value read
            // with a 4-byte buffer keeps the cache at offset 0 (10 > 4) and offset 4 (6 > 4), and
            // drops it at offset 8 (2 <= 4).
            if (value.length - offset <= data.length) {
                cleanValue();
            }
        }

        private void cleanValue() {
            LogExt.logEnterMethodWithClassName(TAG);
            mValue = null;
            mTimestampOfValue = -1;
        }

        private boolean isReadingFromMiddle(byte[] value, int offset, byte[] data) {
            LogExt.logEnterMethodWithClassName(TAG);
            return value != null && offset > 0 && data != null;
        }

    }

    private class WriteHelper extends AddAndWriteHelperBase {
        private String mUri = null;

        private CommandHandler mCommandHandler = null;

        private TreeHelper mTreeHelper = null;

        public WriteHelper(String uri, CommandHandler commandHandler, TreeHelper treeHelper) {
            mUri = uri;
            mCommandHandler = commandHandler;
            mTreeHelper = treeHelper;
        }

        @Override
        protected void storeValue(byte[] value) throws VdmException {
            // The type is looked up on every write, so a failed lookup throws VdmException before
            // replace is tried.
            Data data = new Data(mUri, value, mTreeHelper.getTypeOfNode(mUri));
            // A false result from replace is logged and turned into VdmException.
            if (!mCommandHandler.replace(data)) {
                VdmException e = new VdmException("fail to replace node " + mUri);
                LogExt.e(TAG, e);
                throw e;
            }
        }

    }

}
