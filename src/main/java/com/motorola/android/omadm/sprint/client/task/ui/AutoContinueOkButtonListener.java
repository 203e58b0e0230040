package com.motorola.android.omadm.sprint.client.task.ui;

import android.content.Intent;
import android.view.View;

import com.motorola.android.omadm.common.client.task.Task;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Button Listener for OK button in auto continue.
 *
 */
class AutoContinueOkButtonListener implements View.OnClickListener {
    private Timer mTimer = new Timer();
    private Task mTask;
    /**
     * Makes sure the task gets exactly one OK, whether it comes from the click or from the timer.
     */
    private volatile boolean mIsNotified;

    /**
     * Constructor.
     *
     * @param task The task
     */
    public AutoContinueOkButtonListener(Task task) {
        ArgumentUtils.checkForNull(task);
        mTask = task;
    }

    @Override
    public void onClick(View view) {
        view.setEnabled(false);
        notifyUserClickOk();
    }

    /**
     * Synchronized because the click runs on the UI thread and the timer on its own thread.
     */
    private synchronized void notifyUserClickOk() {
        if (!mIsNotified) {
            mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
            mTimer.cancel();
            mIsNotified = true;
        }
    }

    /**
     * Start timer. After the timer expire, task will be notified to got to next state.
     */
    public void startTimer() {
        // Fires once after 5000 ms. Call it before any click, because a cancelled Timer throws
        // IllegalStateException on schedule.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyUserClickOk();
            }
        }, 5000);
    }
}
