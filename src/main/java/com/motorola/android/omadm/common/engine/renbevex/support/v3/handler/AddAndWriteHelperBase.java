package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.android.RbException;
import com.renbevex.vdm.VdmException;

/**
 * The abstract class for incremental write, helping AddHelper and WriteHelper to collect the
 * segments of a value written by several write calls.
 * 
 * It compiles the segments of data into a whole item, and stores the item once the whole value
 * has been written.<br>
 * 
 * Beside the write cache function, this class also rejects an illegal interleaving of writes.<br>
 * 
 */
abstract class AddAndWriteHelperBase {

    private static final String TAG = Utils.getShortClassName(AddAndWriteHelperBase.class);

    private byte[] mValue = null;

    /**
     * a timestamp of the allocation of {@link #mValue}. The timestamp helps to decide if
     * {@link #mValue} is still used by an ongoing write operation: the current value is kept if the
     * timestamp is not older than 1 second against the system clock, otherwise a fresh value is
     * allocated.
     */
    private long mTimestampOfValue = -1;

    /**
     * (should be called only by the subclasses) complete the value stored in the cache and store
     * it once the whole value has been written.
     * 
     * @param offset offset where the contents of the value argument should go
     * @param value value to stored
     * @param length total size of the whole value
     * @throws VdmException if write mode is illegal.
     */
    public void write(int offset, byte[] value, int length) throws VdmException {

        LogExt.logEnterMethodWithClassName(TAG, Integer.toString(offset), value == null ? "null"
                : "byte[" + value.length + "]", Integer.toString(length));

        // A zero total length stores an empty value at once. The finish check is then 0 + offset
        // == 0, so it only fires when offset is 0.
        if (isWritingEmptyValue(length)) {
            mValue = new byte[0];
            writeDataAndHandleItOnceFinish(new byte[0], mValue, offset);
        } else if (isGivingValueLength(offset, value, length)) {
            // ignore it for value length.
        } else if (isWritingDataFromBeginning(offset, value, length)) {
            // A first segment starts a new buffer unless the current one has the same length and
            // is under a second old. Within that window a repeated offset-0 write overwrites the
            // same buffer.
            initializeValueIfInvalid(length);
            writeDataAndHandleItOnceFinish(value, mValue, offset);
        } else if (isWritingDataFromMiddle(offset, value, length)) {
            // A following segment is copied into the buffer started by an earlier first segment.
            // Its age is not checked here.
            writeDataAndHandleItOnceFinish(value, mValue, offset);
        } else {
            // Any other combination drops the partial value before failing, so the next write
            // starts from scratch. Examples are a later segment with no matching buffer, or one
            // running past length.
            cleanValue();
            throw new VdmException(RbException.VdmError.INTERNAL);
        }
    }

    /**
     * true if value argument is an empty value otherwise return false
     */
    private boolean isWritingEmptyValue(int length) {
        return length == 0;
    }

    /**
     * true if offset is 0, value argument is null or empty value, length is greater than 0.
     * Otherwise return false. Ignore to process such case.
     */
    private boolean isGivingValueLength(int offset, byte[] value, int length) {
        // This call only announces the total length: nothing is copied and any buffer already
        // started is left as it is.
        return offset == 0 && (value == null || value.length == 0) && length > 0;
    }

    /**
     * initialize {@link #mValue} if the value has been not initialized.
     */
    private void initializeValueIfInvalid(int length) {
        if (isValueUninitialized(length)) {
            mValue = new byte[length];
            mTimestampOfValue = System.currentTimeMillis();
        }
    }

    /**
     * true if current value is not initialized, its length is not equal to expected length or
     * its write operation has been too old.
     */
    private boolean isValueUninitialized(int length) {
        // Example: a 10-byte buffer made at 5000 ms is reused for length 10 until 6000 ms. At 6001
        // ms, or for length 12, a new one is allocated.
        return mValue == null || mValue.length != length
                || (System.currentTimeMillis() - mTimestampOfValue) > 1000;
    }

    /**
     * true if offset is 0, and value length is less than or equal to expected length.
     * Otherwise false.
     */
    private boolean isWritingDataFromBeginning(int offset, byte[] value, int length) {
        // maybe it is a single write call.
        return offset == 0 && value != null && value.length <= length;
    }

    private void writeDataAndHandleItOnceFinish(byte[] sourceData, byte[] targetData, int offset)
            throws VdmException {
        Utils.copyBytesAsManyAsPossible(sourceData, 0, targetData, offset);
        // Written ranges are not tracked. A segment ending exactly at the buffer end completes the
        // value, e.g. 4 bytes at offset 6 of 10, even if earlier ranges were never written.
        if (isFinishWrite(sourceData, targetData, offset)) {
            try {
                storeValue(mValue);
            } catch (VdmException e) {
                throw e;
            } finally {
                // The buffer is dropped whether storeValue succeeds or throws, so a later write
                // never reuses it.
                cleanValue();
            }
        }
    }

    private void cleanValue() {
        mValue = null;
        mTimestampOfValue = -1;
    }

    private boolean isFinishWrite(byte[] sourceData, byte[] targetData, int offset) {
        return sourceData.length + offset == targetData.length;
    }

    private boolean isWritingDataFromMiddle(int offset, byte[] value, int length) {
        // a following segment of a value whose beginning has already been written.
        return mValue != null && mValue.length == length && offset > 0 && value != null
                && value.length + offset <= length;
    }

    /**
     * a method to be implemented by classes for actually storing a value
     * 
     * @param value the data to store
     * @throws VdmException if fail to store value
     */
    protected abstract void storeValue(byte[] value) throws VdmException;
}
