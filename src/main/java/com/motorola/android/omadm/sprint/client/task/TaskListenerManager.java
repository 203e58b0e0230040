/*
 * Keeps a list of task listeners and delivers each task state change to all of them in
 * registration order. All three methods synchronize on the manager, so a register or unregister
 * call waits while a notification is being delivered.
 */
package com.motorola.android.omadm.sprint.client.task;

import com.motorola.android.omadm.common.client.task.TaskListener;
import com.motorola.android.omadm.common.client.task.TaskState;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TaskListenerManager {
    private static final String TAG = Utils.getShortClassName(TaskListenerManager.class);

    /**
     * An ArrayList allows duplicates, so a listener registered twice is called twice; remove drops
     * only its first occurrence.
     */
    private List<TaskListener> mTaskListenerList = new ArrayList<TaskListener>();

    public synchronized void registerListener(TaskListener listener) {
        LogExt.logEnterMethod(TAG);
        mTaskListenerList.add(listener);
    }

    public synchronized void unregisterListener(TaskListener listener) {
        LogExt.logEnterMethod(TAG);
        mTaskListenerList.remove(listener);
    }

    public synchronized void notifyAllListener(TaskState taskState) {
        LogExt.logEnterMethod(TAG);
        for (TaskListener taskListener : mTaskListenerList) {
            // Callbacks run on the caller's thread while it holds the lock, and a listener that
            // throws stops delivery to the listeners after it.
            taskListener.onStateChange(taskState);
        }
    }
}
