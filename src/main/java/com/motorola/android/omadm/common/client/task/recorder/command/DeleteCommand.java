/*
 * Records a delete of the node named by a non-empty key, with a result that stays null until
 * setResult is called. toString writes the class tag, then the key and the result, each preceded
 * by a length marker from DataUtils, and an unset result appears as NULL.
 */
package com.motorola.android.omadm.common.client.task.recorder.command;

import com.motorola.android.omadm.common.externalinterface.data.DataUtils;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class DeleteCommand extends AbstractCommand {

    private static final String TAG = Utils.getShortClassName(DeleteCommand.class);

    private String mKey;

    private Boolean mResult;

    public DeleteCommand(String key) {
        ArgumentUtils.checkForContent(key);
        mKey = key;
    }

    public void setResult(boolean result) {
        mResult = result;
    }

    @Override
    public String toString() {
        String resultStr = getBooleanStr(mResult);
        return TAG + DataUtils.getFixedLenStr(mKey.length()) + mKey
                + DataUtils.getFixedLenStr(resultStr.length()) + resultStr;
    }

    public static GetCommand parse(String commandContent) {
        throw new UnsupportedOperationException();
    }

}
