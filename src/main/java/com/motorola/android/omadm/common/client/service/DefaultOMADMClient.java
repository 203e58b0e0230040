/*
 * Ties an engine, a task dispatcher and a task factory into one client that keeps a started flag.
 * start brings up the engine before the dispatcher, and stop shuts down the dispatcher before the
 * engine, so the dispatcher only runs while the engine is running. triggerTask builds a task from
 * an intent through the factory, hands it to the dispatcher and returns it. Both triggerTask and
 * getRunningTask require a client that has been started.
 */
package com.motorola.android.omadm.common.client.service;

import android.content.Context;
import android.content.Intent;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.task.InvalidTaskRequestException;
import com.motorola.android.omadm.common.client.task.Task;
import com.motorola.android.omadm.common.client.task.TaskDispatcher;
import com.motorola.android.omadm.common.client.task.TaskFactory;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;

/**
 * 
 * This class implements {@code OMADMClient}, and constitutes client components,
 * including {@code Engine} and
 * {@code TaskDispatcher} </br>
 * 
 * Typically, only one instance of this type can run in an application.
 * 
 */
public class DefaultOMADMClient implements OMADMClient {

    private Engine mEngine = null;
    private TaskDispatcher mTaskDispatcher = null;
    /**
     * Set to true only after both components have started; if the engine or dispatcher start
     * throws, it stays false.
     */
    private boolean mIsStarted = false;
    private TaskFactory mTaskFactory = null;
    private Context mContext = null;

    /**
     * The constructor of the component.
     *
     * @param context of the component.
     * @param engine of the component.
     * @param taskDispatcher of the component.
     * @param taskFactory of the component.
     */
    public DefaultOMADMClient(Context context, Engine engine,
            TaskDispatcher taskDispatcher, TaskFactory taskFactory) {
        // Every collaborator is checked up front, so later calls can use the fields without null
        // tests.
        ArgumentUtils.checkForNull(context);
        ArgumentUtils.checkForNull(engine);
        ArgumentUtils.checkForNull(taskDispatcher);
        ArgumentUtils.checkForNull(taskFactory);

        mEngine = engine;
        mTaskDispatcher = taskDispatcher;
        mTaskFactory = taskFactory;
        mContext = context;
    }

    @Override
    public void start() {
        // A second start without a stop in between throws IllegalArgumentException and leaves the
        // components untouched.
        this.throwRuntimeExceptionIfHasStarted();
        this.startEngine();
        this.startTaskDispatcher();
        this.setStateToStart();
    }

    private void throwRuntimeExceptionIfHasStarted() {
        if (this.isStarted()) {
            throw new IllegalArgumentException("client has been started");
        }
    }

    private boolean isStarted() {
        return mIsStarted;
    }

    private void startEngine() {
        mEngine.start();

    }

    private void startTaskDispatcher() {
        mTaskDispatcher.start();
    }

    private void setStateToStart() {
        mIsStarted = true;
    }

    @Override
    public void stop() {
        // Calling stop on a client that was never started, or calling it twice, throws
        // IllegalStateException before anything is stopped.
        this.throwRuntimeExceptionIfHasNotStarted();
        this.stopDispatcher();
        this.stopEngine();
        this.setStateToStop();
    }

    private void throwRuntimeExceptionIfHasNotStarted() {
        if (!this.isStarted()) {
            throw new IllegalStateException(
                    "client has not been started correctly");
        }
    }

    private void stopDispatcher() {
        mTaskDispatcher.stop();
    }

    private void stopEngine() {
        mEngine.stop();
    }

    private void setStateToStop() {
        mIsStarted = false;
    }

    @Override
    public Task triggerTask(Intent intent) throws InvalidTaskRequestException {
        ArgumentUtils.checkForNull(intent);
        this.throwRuntimeExceptionIfHasNotStarted();

        // The task is built with the client's own context and engine, then returned, so the caller
        // holds the same object the dispatcher runs.
        Task task = mTaskFactory.getTask(mContext, mEngine, intent);
        mTaskDispatcher.triggerTask(task);
        return task;
    }

    @Override
    public Task getRunningTask() throws InvalidTaskRequestException {
        this.throwRuntimeExceptionIfHasNotStarted();
        return mTaskDispatcher.getRunningTask();
    }
}
