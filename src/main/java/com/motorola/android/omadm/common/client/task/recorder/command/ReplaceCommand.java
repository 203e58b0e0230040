/*
 * Records a replace: the node's original Data, the new Data and a nullable success flag. toString
 * writes the tag and then three length-marked fields in that order, with an unset flag as NULL.
 * parse rebuilds the command from the same layout, so the field order in both methods must stay in
 * step.
 */
package com.motorola.android.omadm.common.client.task.recorder.command;

import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.DataUtils;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class ReplaceCommand extends AbstractCommand {

    private static final String TAG = Utils.getShortClassName(ReplaceCommand.class);

    private Data mOriginalData;

    private Data mNewData;

    /**
     * Null means no outcome has been recorded yet. getBoolean maps the text NULL back to null, and
     * any other text goes through Boolean.parseBoolean, so only true (in any case) gives true.
     */
    private Boolean mResult;

    public ReplaceCommand(Data originalData, Data newData) {
        ArgumentUtils.checkForNull(originalData);
        ArgumentUtils.checkForNull(newData);
        mOriginalData = originalData;
        mNewData = newData;
    }

    public Data getOriginalData() {
        return mOriginalData;
    }

    public Data getNewData() {
        return mNewData;
    }

    public Boolean getResult() {
        return mResult;
    }

    public void setResult(Boolean result) {
        mResult = result;
    }

    @Override
    public String toString() {
        String originalDataStr = mOriginalData.toString();
        String newDataStr = mNewData.toString();
        String resultStr = getBooleanStr(mResult);
        return TAG + DataUtils.getFixedLenStr(originalDataStr.length()) + originalDataStr
                + DataUtils.getFixedLenStr(newDataStr.length()) + newDataStr
                + DataUtils.getFixedLenStr(resultStr.length()) + resultStr;
    }

    /**
     * Returns null if the text does not start with this class's tag. Otherwise exactly three
     * fields are required, or else a RuntimeException reports the count and the content after the
     * tag.
     */
    public static ReplaceCommand parse(String str) {
        ReplaceCommand cmd = null;
        ArgumentUtils.checkForContent(str);
        if (str.startsWith(TAG)) {
            String content = str.substring(TAG.length());
            String[] strArray = DataUtils.getFields(content);
            ArgumentUtils.checkForContent(strArray);
            // fields: original data, new data, result
            if (strArray.length != 3) {
                throw new RuntimeException("strArray.length=" + strArray.length + " str="
                        + content);
            }

            Data originalData = new Data(strArray[0]);
            Data newData = new Data(strArray[1]);
            cmd = new ReplaceCommand(originalData, newData);

            cmd.setResult(cmd.getBoolean(strArray[2]));
        }
        return cmd;
    }

}
