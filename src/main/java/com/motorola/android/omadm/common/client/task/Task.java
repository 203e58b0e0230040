/*
 * Contract for a dispatchable unit of work that starts, reports state to listeners, receives
 * intents and finishes through a dispatcher helper.
 */
package com.motorola.android.omadm.common.client.task;

import android.content.Intent;

public interface Task {
    String getId();

    void start();

    boolean needExecuteImmediately();

    boolean isAutoFinish();

    void registerListener(TaskListener listener);

    void unregisterListener(TaskListener listener);

    void notify(Intent intent);

    void setTaskDispatcherHelper(TaskDispatcherHelper helper);
}
