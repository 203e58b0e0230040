/*
 * Records an add operation: the non-null Data that was added and a result that stays null until
 * setResult is called. toString writes the class tag, then two fields, the data text and the
 * result text, each preceded by a length marker from DataUtils.getFixedLenStr; an unset result is
 * written as NULL.
 */
package com.motorola.android.omadm.common.client.task.recorder.command;

import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.DataUtils;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class AddCommand extends AbstractCommand {

    private static final String TAG = Utils.getShortClassName(AddCommand.class);

    private Data mData;

    /**
     * Boxed so that an outcome not yet reported can be told apart from false.
     */
    private Boolean mResult;

    public AddCommand(Data data) {
        ArgumentUtils.checkForNull(data);
        mData = data;
    }

    public void setResult(boolean result) {
        mResult = result;
    }

    @Override
    public String toString() {
        String dataStr = mData.toString();
        String resultStr = getBooleanStr(mResult);
        return TAG + DataUtils.getFixedLenStr(dataStr.length()) + dataStr
                + DataUtils.getFixedLenStr(resultStr.length()) + resultStr;
    }

    public static GetCommand parse(String commandContent) {
        throw new UnsupportedOperationException();
    }

}
