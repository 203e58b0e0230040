/*
 * Records an exec operation and its outcome, and turns it into text and back. toString writes the
 * class tag, then the exec data and the exec result as two length-marked fields, with a missing
 * result written as NULL. parse reverses this: it strips the tag, splits the fields with
 * DataUtils.getFields and rebuilds both values.
 */
package com.motorola.android.omadm.common.client.task.recorder.command;

import com.motorola.android.omadm.common.externalinterface.data.DataUtils;
import com.motorola.android.omadm.common.externalinterface.data.ExecData;
import com.motorola.android.omadm.common.externalinterface.dataservice.ExecResult;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class ExecCommand extends AbstractCommand {

    private static final String TAG = Utils.getShortClassName(ExecCommand.class);

    private ExecData mExecData;

    private ExecResult mExecResult;

    public ExecCommand(ExecData execData) {
        ArgumentUtils.checkForNull(execData);
        mExecData = execData;
    }

    public void setResult(ExecResult execResult) {
        mExecResult = execResult;
    }

    @Override
    public String toString() {
        String execDataStr = mExecData.toString();
        String resultStr = getExecResultStr(mExecResult);
        return TAG + DataUtils.getFixedLenStr(execDataStr.length()) + execDataStr
                + DataUtils.getFixedLenStr(resultStr.length()) + resultStr;
    }

    private String getExecResultStr(ExecResult execResult) {
        return (execResult != null) ? execResult.toString() : "NULL";
    }

    private ExecResult getExecResult(String str) {
        return "NULL".equals(str) ? null : ExecResult.valueOf(str);
    }

    /**
     * Returns null when the text lacks this class's tag, so text for other command types passes
     * through as null. With the tag, exactly two fields are required, or else a RuntimeException
     * reports the count. For example, a recorded exec with no result has NULL as its second field,
     * so it parses back with a null result.
     */
    public static ExecCommand parse(String commandContent) {
        ExecCommand cmd = null;
        ArgumentUtils.checkForContent(commandContent);
        if (commandContent.startsWith(TAG)) {
            String content = commandContent.substring(TAG.length());
            String[] strArray = DataUtils.getFields(content);
            ArgumentUtils.checkForContent(strArray);
            // fields: exec data, exec result
            if (strArray.length != 2) {
                throw new RuntimeException("strArray.length=" + strArray.length
                        + " commandContent=" + content);
            }

            cmd = new ExecCommand(new ExecData(strArray[0]));

            cmd.setResult(cmd.getExecResult(strArray[1]));
        }
        return cmd;
    }

}
