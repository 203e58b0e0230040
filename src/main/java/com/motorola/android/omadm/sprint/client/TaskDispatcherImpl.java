/*
 * Queues management tasks and runs them one at a time. The head of the queue starts right away if
 * it is marked for immediate execution; otherwise it waits until the network is ready and no voice
 * call is in progress. triggerTask adds a task and then calls tryToTriggerTaskIfNeed, which either
 * starts the head or registers a broadcast receiver whose callback re-runs the same check. The
 * running task stays at the head until it calls back through TaskDispatcherHelper, whose finish
 * methods remove it and record its end. Each queue change is mirrored into the TaskRecorder, and
 * start must precede triggerTask, getRunningTask and stop, which throw otherwise.
 */
package com.motorola.android.omadm.sprint.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.motorola.android.omadm.common.client.task.InvalidTaskRequestException;
import com.motorola.android.omadm.common.client.task.Task;
import com.motorola.android.omadm.common.client.task.TaskDispatcher;
import com.motorola.android.omadm.common.client.task.TaskDispatcherHelper;
import com.motorola.android.omadm.common.client.task.TaskRecorder;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.AbstractTask;
import com.motorola.android.omadm.sprint.client.task.NITask;
import com.motorola.android.omadm.sprint.client.util.NetworkConditionUtils;
import com.motorola.android.omadm.sprint.client.util.SystemUtils;

import java.util.ArrayDeque;
import java.util.Iterator;

public class TaskDispatcherImpl implements TaskDispatcher, TaskDispatcherHelper {

    private static final String TAG = Utils.getShortClassName(TaskDispatcherImpl.class);

    /**
     * Registered only while the head task waits for a voice call to end; each phone-state
     * broadcast re-runs the trigger check, so the task starts once the call is over and the
     * network is ready.
     */
    private class PhoneStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            LogExt.logEnterMethod(TAG);
            tryToTriggerTaskIfNeed();
        }
    }

    /**
     * Registered only while the head task waits for network; each service-state or connectivity
     * broadcast re-runs the trigger check. It stays registered until the queue empties, stop is
     * called or finishRunningTaskAndStop runs.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            LogExt.logEnterMethod(TAG);
            tryToTriggerTaskIfNeed();
        }
    }

    /**
     * Holds the in-memory order of tasks and writes each addition and each head removal through
     * the TaskRecorder, so the database follows the queue.
     */
    private class MyArrayDeque {

        private ArrayDeque<Task> mTaskList = new ArrayDeque<Task>();

        private TaskRecorder mTaskRecorder;

        public MyArrayDeque(final TaskRecorder taskRecorder) {
            ArgumentUtils.checkForNull(taskRecorder);
            mTaskRecorder = taskRecorder;
        }

        public Task peekFirst() {
            return mTaskList.peekFirst();
        }

        /**
         * Both callers use this to drop the running task, which sits at the head because it was
         * taken with peekFirst; recordTaskFinish then marks the recorder's current task finished.
         */
        public void removeFirst() {
            mTaskList.removeFirst();
            mTaskRecorder.recordTaskFinish();
        }

        public void add(final Task task) {
            ArgumentUtils.checkForNull(task);
            // The recorder insert runs first, so if it throws, the task is not queued.
            mTaskRecorder.addTask(task);
            mTaskList.add(task);
        }

        /**
         * Used for immediate tasks so they go ahead of the waiting ones; the dispatcher only does
         * this when nothing is running.
         */
        public void addFirst(final Task task) {
            ArgumentUtils.checkForNull(task);
            mTaskRecorder.addTask(task);
            mTaskList.addFirst(task);
        }

        public int size() {
            return mTaskList.size();
        }

        /**
         * Sends an AUTO_FINISH intent to every task except the last one, including the running
         * head. With the queue [A running, B, C], A and B are notified and C is not; a queue of
         * one or zero tasks gets no intent.
         */
        public void setAutoFinishExceptLastTask() {
            Iterator<Task> iterator = mTaskList.iterator();
            if (iterator.hasNext()) {
                Task task = iterator.next();
                while (iterator.hasNext()) {
                    task.notify(new Intent("AUTO_FINISH"));
                    task = iterator.next();
                }
            }
        }

    }

    private Context mContext;

    /**
     * volatile so isStarted sees the latest value without taking the lock.
     */
    private volatile boolean mIsStarted;

    /**
     * Task started by triggerTaskRightNow; null means the next trigger check may start the head of
     * the queue.
     */
    private Task mCurrentTask;

    private MyArrayDeque mQueue;

    private NetworkReceiver mNetworkReceiver;

    private PhoneStateReceiver mPhoneStateReceiver;

    public TaskDispatcherImpl(final Context context, final TaskRecorder taskRecorder) {
        ArgumentUtils.checkForNull(context);
        ArgumentUtils.checkForNull(taskRecorder);

        mContext = context;
        mQueue = new MyArrayDeque(taskRecorder);
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskDispatcher#start()
     */
    @Override
    public synchronized void start() {
        // A second start throws IllegalArgumentException. Starting registers no receivers; they
        // are added only when a queued task has to wait.
        throwRuntimeExceptionIfHasStarted();
        setStateToStart();
    }

    private void throwRuntimeExceptionIfHasStarted() {
        if (isStarted()) {
            throw new IllegalArgumentException("client has been started");
        }
    }

    private void setStateToStart() {
        mIsStarted = true;
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskDispatcher#stop()
     */
    @Override
    public synchronized void stop() {
        // Unregistering both receivers stops broadcast-driven retries; queued tasks and any
        // running task are left as they are.
        throwRuntimeExceptionIfHasNotStarted();

        unregisterNetworkReceiverIfNeed();
        unregisterPhoneStateReceiverIfNeed();

        setStateToStop();
    }

    private void throwRuntimeExceptionIfHasNotStarted() {
        if (!isStarted()) {
            throw new IllegalStateException("client has not been started correctly");
        }
    }

    /**
     * @return the mIsStarted
     */
    public boolean isStarted() {
        return mIsStarted;
    }

    private void setStateToStop() {
        mIsStarted = false;
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.android.omadm.common.client.task.TaskDispatcher#triggerTask
     * (com.motorola.android.omadm.common.client.task.Task)
     */
    @Override
    public synchronized void triggerTask(final Task task) {
        throwRuntimeExceptionIfHasNotStarted();
        ArgumentUtils.checkForNull(task);

        // The log line casts to AbstractTask, so every task passed here must extend it or a
        // ClassCastException is thrown.
        LogExt.d(TAG, "triggerTask(" + ((AbstractTask) task).getTaskType() + " " + task.getId()
                + ")");

        // A refused immediate task is neither queued nor recorded, and the call returns without an
        // error.
        if (addTaskSuccessfully(task)) {
            tryToTriggerTaskIfNeed();
        }
    }

    /**
     * An immediate task goes to the front only when nothing is running; otherwise it is refused
     * and false is returned. Any other task is appended to the tail and true is returned.
     */
    private boolean addTaskSuccessfully(final Task task) {
        LogExt.logEnterMethod(TAG);
        boolean result = true;
        if (task.needExecuteImmediately()) {
            if (mCurrentTask == null) {
                mQueue.addFirst(task);
            } else {
                result = false;
            }
        } else {
            mQueue.add(task);
        }

        return result;
    }

    /**
     * Synchronized because the broadcast receivers call it directly, outside the public entry
     * points; it does not check the started flag.
     */
    private synchronized void tryToTriggerTaskIfNeed() {
        LogExt.logEnterMethod(TAG);
        if (mCurrentTask != null) {
            LogExt.d(TAG, "one task is going on, can not trigger another task right now");

            // More than one entry means tasks are waiting behind the running head.
            if (mQueue.size() > 1) {
                LogExt.d(TAG, "Set the tasks to finish itself automatically except the last one");
                LogExt.d(TAG,
                        "so the other tasks in the queue can start to run without user interaction");
                mQueue.setAutoFinishExceptLastTask();
            }
        } else {
            // Peeks without removing: the task stays queued until finishRunningTask or
            // finishRunningTaskAndStop removes it.
            Task task = mQueue.peekFirst();

            //Check remote lock status after the task finished

            SystemUtils sUtils = new SystemUtils(mContext);
            // If the queue is empty and the device is remote-locked, data is blocked. If the head
            // is an NITask, data is unblocked before the task is started below.
            if (task == null) {
                if (sUtils.isRemoteLocked()) {
                    sUtils.doBlockData();
                }
            } else {
                if (task instanceof NITask) {
                    if (sUtils.isRemoteLocked()) {
                        sUtils.doUnblockData();
                    }
                }
            }

            if (task == null) {
                LogExt.d(TAG, "there's no task in the queue");
                unregisterNetworkReceiverIfNeed();
                unregisterPhoneStateReceiverIfNeed();
            } else {
                // Immediate tasks skip both the network check and the voice-call check.
                if (task.needExecuteImmediately()) {
                    triggerTaskRightNow(task);
                } else {
                    if (NetworkConditionUtils.networkReady(mContext)) {
                        if (NetworkConditionUtils.isInVoiceCall(mContext)) {
                            LogExt.d(TAG, "There is a voice call. Wait for call end");
                            registerPhoneStateReceiverIfNot();
                        } else {
                            triggerTaskRightNow(task);
                            // Once a task starts, the phone-state receiver is dropped; the network
                            // receiver, if any, stays registered.
                            unregisterPhoneStateReceiverIfNeed();
                        }
                    } else {
                        LogExt.d(TAG, "there's no network, will wait for network ready");
                        registerNetworkReceiverIfNot();
                    }
                }
            }
        }
    }

    /**
     * Clearing the field after unregistering makes a repeat call do nothing and lets a later wait
     * register a fresh receiver.
     */
    private void unregisterNetworkReceiverIfNeed() {
        LogExt.logEnterMethod(TAG);
        if (mNetworkReceiver != null) {
            mContext.unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    /**
     * The helper is set before start, so the task can reach getRunningTask and the finish methods
     * from within start.
     */
    private void triggerTaskRightNow(final Task task) {
        LogExt.d(TAG, "triggerTaskRightNow(" + ((AbstractTask) task).getTaskType() + " "
                + task.getId() + ")");
        mCurrentTask = task;

        mCurrentTask.setTaskDispatcherHelper(this);

        mCurrentTask.start();
    }

    private void registerNetworkReceiverIfNot() {
        LogExt.logEnterMethod(TAG);
        // A non-null field means a receiver is already registered, so repeated waits register only
        // one.
        if (mNetworkReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.SERVICE_STATE");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

            mNetworkReceiver = new NetworkReceiver();
            mContext.registerReceiver(mNetworkReceiver, filter);
        }
    }

    private void registerPhoneStateReceiverIfNot() {
        LogExt.logEnterMethod(TAG);
        if (mPhoneStateReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.PHONE_STATE");

            mPhoneStateReceiver = new PhoneStateReceiver();
            mContext.registerReceiver(mPhoneStateReceiver, filter);
        }
    }

    private void unregisterPhoneStateReceiverIfNeed() {
        LogExt.logEnterMethod(TAG);
        if (mPhoneStateReceiver != null) {
            mContext.unregisterReceiver(mPhoneStateReceiver);
            mPhoneStateReceiver = null;
        }
    }

    /**
     * Throws InvalidTaskRequestException when no task has been started yet or the last one has
     * finished.
     */
    @Override
    public synchronized Task getRunningTask() throws InvalidTaskRequestException {
        throwRuntimeExceptionIfHasNotStarted();

        LogExt.logEnterMethod(TAG);

        if (mCurrentTask == null) {
            throw new InvalidTaskRequestException("no running task");
        }
        return mCurrentTask;
    }

    /**
     * Called by the running task when it is done: it removes the task from the head, records the
     * finish, clears mCurrentTask and then tries to start the next queued task.
     */
    @Override
    public synchronized void finishRunningTask() {
        LogExt.logEnterMethod(TAG);
        mQueue.removeFirst();
        mCurrentTask = null;
        tryToTriggerTaskIfNeed();
    }

    /**
     * Performs the same removal as finishRunningTask, but starts no next task and drops both
     * receivers. Remaining tasks wait for the next triggerTask call, and the started flag is
     * unchanged.
     */
    @Override
    public synchronized void finishRunningTaskAndStop() {
        LogExt.logEnterMethod(TAG);
        mQueue.removeFirst();
        mCurrentTask = null;

        unregisterNetworkReceiverIfNeed();
        unregisterPhoneStateReceiverIfNeed();
    }

}
