/*
 * Base for task status screens: binds the running task, moves its state changes onto the UI
 * thread, and provides the shared OK and Cancel listeners. Creation calls continueOnCreate, which
 * draws the first screen through initializeUI and then hides the window.
 * continueOnServiceConnected then runs initializeTask, which fetches the running task, registers a
 * listener and sends ACTION_UI_READY, and makes the window visible again. Listener callbacks post
 * the state into mHandler, which hands it to the subclass's handleTaskState. onDestroy removes the
 * listener and cancels the OK timer.
 */
package com.motorola.android.omadm.sprint.client.task.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;

import com.motorola.android.omadm.common.client.task.InvalidTaskRequestException;
import com.motorola.android.omadm.common.client.task.Task;
import com.motorola.android.omadm.common.client.task.TaskListener;
import com.motorola.android.omadm.common.client.task.TaskState;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.base.TaskStateImpl;

import java.util.Timer;
import java.util.TimerTask;

public abstract class OMADMActivity extends BaseActivity {
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so
     * handleTaskState always runs there. msg.obj must be a TaskStateImpl, or the cast throws
     * ClassCastException.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleTaskState((TaskStateImpl) msg.obj);
        }
    };

    private static final String TAG = Utils.getShortClassName(OMADMActivity.class);
    protected Task mTask;
    private TaskListener mTaskListener;

    protected AutoFinishOkButtonListener mOkButtonListener = new AutoFinishOkButtonListener();
    /**
     * The button is disabled before the task is told, so repeated taps cannot send ACTION_CANCEL
     * again.
     */
    protected OnClickListener mCancelButtonListener =  new OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            mTask.notify(new Intent("ACTION_CANCEL"));
        }
    };

    @Override
    protected final void continueOnCreate() {
        LogExt.logEnterMethod(TAG);
        // Runs before the service connects, so initializeUI must not rely on mTask.
        initializeUI();
        //hide the old content view while waiting for service's connection
        setVisible(false);
    }

    @Override
    protected void continueOnServiceConnected() {
        LogExt.logEnterMethod(TAG);
        initializeTask();
        //show content view after service's connection established
        setVisible(true);
    }

    protected void initializeTask() {
        try {
            mTask = mService.getRunningTask();
            // A null running task is rejected here, before any listener is registered.
            ArgumentUtils.checkForNull(mTask);
            mTaskListener = new TaskListener() {
                @Override
                public void onStateChange(TaskState taskState) {
                    LogExt.logEnterMethod(TAG);
                    ArgumentUtils.checkForNull(taskState);
                    // The callback may arrive on any thread; it only posts the state, with what 0,
                    // to mHandler.
                    mHandler.sendMessage(mHandler.obtainMessage(0, taskState));
                }
            };
            // Registering before ACTION_UI_READY is sent lets a state sent in reply to that intent
            // reach the listener.
            mTask.registerListener(mTaskListener);
            mTask.notify(new Intent("ACTION_UI_READY"));
        } catch (InvalidTaskRequestException e) {
            //this exception shouldn't happen in OMADMActivity
            throw new RuntimeException(e);
        }
    }

    /**
     * A task that runs on no longer reaches this screen, and the OK timer's thread ends.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTask != null) {
            mTask.unregisterListener(mTaskListener);
        }
        // Timer.cancel may be called more than once, so this is harmless when notifyUserClickOk
        // has already cancelled the timer.
        mOkButtonListener.mTimer.cancel();
    }

    protected abstract void initializeUI();

    protected abstract void handleTaskState(TaskStateImpl taskState);


    /**
     * Both a tap and the 3000 ms timer go through notifyUserClickOk, so the task gets
     * ACTION_USER_CLICK_OK and finish is called only once. Each listener owns one Timer. Once it
     * is cancelled, by the first notify or by onDestroy, startTimer throws IllegalStateException,
     * so startTimer must come before either.
     */
    protected class AutoFinishOkButtonListener implements OnClickListener {
        private Timer mTimer = new Timer();

        private volatile boolean mIsNotified = false;

        @Override
        public void onClick(View v) {
            LogExt.logEnterMethod(TAG);
            v.setEnabled(false);
            notifyUserClickOk();
        }

        public void startTimer() {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    LogExt.d(TAG, "Try to auto click the OK button to finish the task");
                    notifyUserClickOk();
                }
            };
            mTimer.schedule(timerTask, 3000L);
        }

        /**
         * Synchronized because a tap arrives on the UI thread while the timer fires on the Timer's
         * own thread; the mIsNotified check under the lock lets only the first caller through.
         */
        private synchronized void notifyUserClickOk() {
            if (!mIsNotified) {
                mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                mTimer.cancel();
                mIsNotified = true;
                finish();
            }
        }
    }
}
