/*
 * Runs an OMA DM network-initiated session. The base class drives the session and calls
 * triggerSession, which hands the stored byte payload to the engine under the id built by
 * generateSessionId. After the session, isNIDC reads the replace commands the task recorder logged
 * for that same id.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.client.task.recorder.command.ReplaceCommand;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.TaskListenerManager;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;

public class NIAction extends OMADMSessionAction {
    private static final String TAG = Utils.getShortClassName(NIAction.class);

    /**
     * Passed as given to the engine when the session is triggered; it is not read anywhere else.
     */
    private byte[] mNIABytes;

    public NIAction(Context context, String taskId, byte[] niaBytes, Engine engine,
            TaskListenerManager taskListenerManager, PrepareNetworkAction prepareNetworkAction,
            TaskRecorder taskRecorder, RollbackAction rollbackAction,
            UpdateOverlayAction updateOverlayAction) {
        super(context, taskId, SessionType.NI, engine, taskListenerManager,
                prepareNetworkAction, taskRecorder, rollbackAction,
                updateOverlayAction);
        mNIABytes = niaBytes;
    }

    @Override
    protected void triggerSession() {
        LogExt.logEnterMethod(TAG);
        // Holds the same lock that notify(Intent) takes before it reads mSessionTriggered. If a
        // cancel is already pending, the session is never started. If the cancel comes later, it
        // sees mSessionTriggered true and cancels the running session.
        synchronized (this) {
            if (!mCancelEventLogger.needCancel()) {
                LogExt.d(TAG, "begin to trigger session");
                mEngine.triggerNetworkInitiatedSession(mNIABytes, mSessionId);
                mSessionTriggered = true;
            }
        }
    }

    /**
     * Returns true if the NAI or one of the NAM nodes was successfully
     * replaced during this session.
     */
    public boolean isNIDC() {
        ReplaceCommand[] replaceCommands = mTaskRecorder
                .getReplaceCommands(mSessionId);
        boolean isNIDC = false;

        for (ReplaceCommand replaceCommand : replaceCommands) {
            String nodePath = replaceCommand.getNewData().getKey();

            if ("./CDMA/3GPD/Profile1/NAI".equals(nodePath)
                    || "./CDMA/NAM/CdmaNam".equals(nodePath)
                    || "./CDMA/NAM/MobDirNum".equals(nodePath)) {
                // A replace with a null result counts as not succeeded, so the loop keeps scanning
                // the later commands.
                Boolean isSuccess = replaceCommand.getResult();
                if (isSuccess != null && isSuccess) {
                    isNIDC = true;
                    break;
                }
            }
        }
        return isNIDC;
    }

    /**
     * This runs from the base constructor before this class's fields are assigned, so it may use
     * only taskId. For example, taskId "42" gives "42_ni".
     */
    @Override
    protected String generateSessionId(String taskId) {
        return taskId + "_ni";
    }
}
