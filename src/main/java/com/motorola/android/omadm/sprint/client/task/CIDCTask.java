/*
 * Defines the CIDC variant of the CI task by fixing the session type to CIDC and supplying
 * CIDC-specific launch-UI, disable-UI and CI actions. The action sequence, task thread and failure
 * handling all come from CITask and AbstractTask.
 */
package com.motorola.android.omadm.sprint.client.task;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.action.CIAction;
import com.motorola.android.omadm.sprint.client.task.action.CIDCAction;
import com.motorola.android.omadm.sprint.client.task.action.DisableCIDCUIAction;
import com.motorola.android.omadm.sprint.client.task.action.DisableUIAction;
import com.motorola.android.omadm.sprint.client.task.action.LaunchCIDCUIAction;
import com.motorola.android.omadm.sprint.client.task.action.LaunchUIAction;
import com.motorola.android.omadm.sprint.client.task.action.PrepareNetworkAction;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskType;

/**
 * CIDC Task
 *
 */
public class CIDCTask extends CITask {

    /** Log Tag */
    private static final String TAG = Utils.getShortClassName(CIDCTask.class);


    public CIDCTask(Context context, Engine engine, TaskRecorder taskRecorder) {
        // AbstractTask's constructor calls the two UI factories, and CITask's constructor calls
        // getCIAction, before any code in this class runs, so these overrides must not read fields
        // set by this class.
        super(context, engine, taskRecorder, SessionType.CIDC);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected LaunchUIAction getLaunchUIAction(Context context) {
        LogExt.logEnterMethod(TAG);
        return new LaunchCIDCUIAction(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DisableUIAction getDisableUIAction(Context context) {
        LogExt.logEnterMethod(TAG);
        return new DisableCIDCUIAction(context);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected CIAction getCIAction(Context context, String taskId,
            Engine engine,
            TaskListenerManager listenerManager, PrepareNetworkAction prepareNetworkAction,
            TaskRecorder taskRecorder) {
        // mRollbackAction and mUpdateOverlayAction already exist here because AbstractTask's
        // constructor builds them before CITask calls this method. The new action shares them,
        // along with the task ID, listener manager and network action, with the rest of the task.
        return new CIDCAction(context, taskId, engine,
                listenerManager, prepareNetworkAction, taskRecorder, mRollbackAction,
                mUpdateOverlayAction);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public TaskType getTaskType() {
        return TaskType.CIDC;
    }

}
