/*
 * Records a get of the node at a non-empty key, together with the Data it returned. toString
 * writes the tag, then the key and the result as length-marked fields, with a null result written
 * as NULL; parse reads that form back.
 */
package com.motorola.android.omadm.common.client.task.recorder.command;

import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.DataUtils;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class GetCommand extends AbstractCommand {

    private static final String TAG = Utils.getShortClassName(GetCommand.class);

    private String mKey;

    private Data mResult;

    public GetCommand(String key) {
        ArgumentUtils.checkForContent(key);
        mKey = key;
    }

    public void setResult(Data result) {
        mResult = result;
    }

    public String getKey() {
        return mKey;
    }

    @Override
    public String toString() {
        String resultStr = getDataStr(mResult);
        return TAG + DataUtils.getFixedLenStr(mKey.length()) + mKey
                + DataUtils.getFixedLenStr(resultStr.length()) + resultStr;
    }

    /**
     * Yields null for text without this tag, and throws a RuntimeException unless there are
     * exactly two fields. The second field goes through getData, so NULL restores a null result; a
     * returned value whose own text is exactly NULL also comes back null.
     */
    public static GetCommand parse(String commandContent) {
        GetCommand cmd = null;
        ArgumentUtils.checkForContent(commandContent);
        if (commandContent.startsWith(TAG)) {
            String content = commandContent.substring(TAG.length());
            String[] strArray = DataUtils.getFields(content);
            ArgumentUtils.checkForContent(strArray);
            // fields: key, returned data
            if (strArray.length != 2) {
                throw new RuntimeException("strArray.length=" + strArray.length
                        + " commandContent=" + content);
            }

            cmd = new GetCommand(strArray[0]);
            cmd.setResult(cmd.getData(strArray[1]));
        }
        return cmd;
    }

}
