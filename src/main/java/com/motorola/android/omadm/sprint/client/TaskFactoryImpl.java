/*
 * Builds a task for an incoming intent by matching the intent's action string against a fixed set
 * of actions, each mapped to one task class. Every task receives the caller's Context and Engine
 * plus the TaskRecorder given at construction, so all tasks built here write to the same recorder.
 * A null intent or an unmatched action ends in an InvalidTaskRequestException.
 */
package com.motorola.android.omadm.sprint.client;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.InvalidTaskRequestException;
import com.motorola.android.omadm.common.client.task.Task;
import com.motorola.android.omadm.common.client.task.TaskFactory;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.sprint.client.task.CIDCTask;
import com.motorola.android.omadm.sprint.client.task.CIFUMOTask;
import com.motorola.android.omadm.sprint.client.task.CIPRLTask;
import com.motorola.android.omadm.sprint.client.task.CIUUTask;
import com.motorola.android.omadm.sprint.client.task.HFATask;
import com.motorola.android.omadm.sprint.client.task.NITask;

public class TaskFactoryImpl implements TaskFactory {

    /**
     * Passed to every task this factory builds.
     */
    private TaskRecorder mTaskRecorder;

    public TaskFactoryImpl(final TaskRecorder taskRecorder) {
        ArgumentUtils.checkForNull(taskRecorder);
        mTaskRecorder = taskRecorder;
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskFactory#getTask(android.content.Context,
     * com.motorola.android.omadm.common.client.engine.Engine,
     * android.content.Intent)
     */
    @Override
    public Task getTask(final Context context, final Engine engine, final Intent intent) throws InvalidTaskRequestException {

        // Context and engine are checked before the try block, so failures here are not wrapped in
        // InvalidTaskRequestException.
        ArgumentUtils.checkForNull(context);
        ArgumentUtils.checkForNull(engine);
        if (intent == null) {
            throw new InvalidTaskRequestException("intent is null");
        }

        // Any exception raised while matching or constructing is rethrown wrapped in a new
        // InvalidTaskRequestException. This includes the unknown-action exception thrown just
        // below.
        try {
            Task task = null;
            if ("com.motorola.android.intent.action.omadm.sprint.cidc".equals(intent.getAction())) {
                task = getCIDCTask(context, engine);
            } else if ("com.motorola.android.intent.action.omadm.sprint.ciprl".equals(intent.getAction())) {
                task = getCIPRLTask(context, engine);
            } else if ("com.motorola.android.intent.action.omadm.sprint.hfa".equals(intent.getAction())) {
                task = getHFATask(context, engine);
            } else if ("com.motorola.android.intent.action.omadm.sprint.cifumo".equals(intent.getAction())) {
                task = getCIFUMOTask(context, engine);
            } else if ("com.motorola.android.intent.action.omadm.ni".equals(intent.getAction())) {
                // The NI task gets the intent's byte array extra named data, which is null when
                // the intent has no such extra.
                task = getNITask(context, engine, intent.getByteArrayExtra("data"));
            } else if ("com.motorola.android.intent.action.omadm.cifumo".equals(intent.getAction())) {
                task = getCIFUMOTask(context, engine);
            } else if ("com.motorola.android.intent.action.omadm.sprint.uicc_unlock".equals(intent.getAction())) {
                task = getCIUUTask(context, engine);
            } else {
                throw new InvalidTaskRequestException("Unknown intent action " +
                        intent.getAction());
            }

            return task;
        } catch (Exception e) {
            throw new InvalidTaskRequestException(e);
        }
    }

    private Task getCIDCTask(final Context context, final Engine engine) {
        return new CIDCTask(context, engine, mTaskRecorder);
    }

    private Task getCIPRLTask(final Context context, final Engine engine) {
        return new CIPRLTask(context, engine, mTaskRecorder);
    }

    private Task getCIFUMOTask(final Context context, final Engine engine) {
        return new CIFUMOTask(context, engine, mTaskRecorder);
    }

    private Task getCIUUTask(final Context context, final Engine engine) {
        return new CIUUTask(context, engine, mTaskRecorder);
    }

    private Task getHFATask(final Context context, final Engine engine) {
        return new HFATask(context, engine, mTaskRecorder);
    }

    private Task getNITask(final Context context, final Engine engine, final byte[] niaBytes) {
        return new NITask(context, engine, mTaskRecorder, niaBytes);
    }

}
