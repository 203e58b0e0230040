/*
 * Hosts the OMA DM client inside an Android service and runs its work in order on a private
 * handler thread. onCreate starts that thread and queues a start message; the handler then builds
 * the client from the component factory and starts it. Each start command posts its intent to the
 * same queue, where the handler passes it to the client's triggerTask. Callers in the same process
 * bind through ServiceHelper to read the client's running task. onDestroy quits the thread and
 * stops the client if it had started.
 */
package com.motorola.android.omadm.common.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.motorola.android.omadm.common.client.debug.ClientDebugDirectory;
import com.motorola.android.omadm.common.client.task.InvalidTaskRequestException;
import com.motorola.android.omadm.common.client.task.Task;
import com.motorola.android.omadm.common.internalshare.componentfactory.ComponentFactory;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

/**
 * 
 * This is a class may be as a Service registered by Android system.
 * It receives user commands, including operation and server identifier. 
 * Then it triggers corresponding {@link Task}
 * 
 */
public class OMADMService extends Service {

    private static final String TAG = Utils.getShortClassName(OMADMService.class);

    private OMADMClient mClient  = null;
    /**
     * Written on the handler thread and read from other threads by onDestroy and the binder call;
     * volatile makes the write visible to them.
     */
    private volatile boolean mIsStarted = false;
    private final IBinder mBinder = new ServiceHelper();
    // handler to handle message.
    private Handler mHandler = null;

    @Override
    public IBinder onBind(Intent intent) {
        LogExt.logEnterMethod(TAG, intent.toString());

        ArgumentUtils.checkForNull(mBinder);

        return mBinder;
    }

    @Override
    public void onCreate() {
        LogExt.logEnterMethod(TAG);
        this.throwRuntimeExceptionIfHasStarted();

        HandlerThread handlerThread = new HandlerThread(
                Utils.getShortClassName(OMADMServiceHandler.class));
        handlerThread.start();
        mHandler = new OMADMServiceHandler(handlerThread.getLooper());
        // onCreate runs before any onStartCommand, so this start message is queued ahead of every
        // trigger message.
        mHandler.sendMessage(mHandler
                .obtainMessage(OMADMServiceHandler.MSG_START));
    }

    private void throwRuntimeExceptionIfHasStarted() {
        if (this.isStarted()) {
            throw new IllegalStateException("OmaDmClient has been started");
        }
    }

    private boolean isStarted() {
        return mIsStarted;
    }

    private void constructClient() {
        LogExt.logEnterMethod(TAG);
        mClient = (OMADMClient) ComponentFactory.newInstance(this,
                new ClientDebugDirectory()).getComponent(
                "OMADMClient", null);
        ArgumentUtils.checkForNull(mClient);
    }

    private void startClient() {
        LogExt.logEnterMethod(TAG);
        mClient.start();
    }

    private void setStateToStart() {
        LogExt.logEnterMethod(TAG);
        mIsStarted = true;
    }

    @Override
    public void onDestroy() {
        LogExt.logEnterMethod(TAG);
        // Ends the handler thread; a start still queued there no longer runs.
        mHandler.getLooper().quit();
        // If the start message never ran, mClient was never started, so stopping it is skipped.
        if (this.isStarted()) {
            this.stopClient();
            this.setStateToStop();
        }
    }

    private void throwRuntimeExceptionIfHasNotStarted() {
        if (!this.isStarted()) {
            throw new IllegalStateException(
                    "OmaDmClient has not started correctly");
        }
    }

    private void stopClient() {
        LogExt.logEnterMethod(TAG);
        mClient.stop();
    }

    private void setStateToStop() {
        LogExt.logEnterMethod(TAG);
        mIsStarted = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogExt.logEnterMethod(TAG, String.valueOf(intent), Integer.toString(flags),
                Integer.toString(startId));

        // A null intent arrives when the system restarts a sticky service; it triggers nothing and
        // keeps START_STICKY. When there is an intent, START_REDELIVER_INTENT asks the system to
        // deliver that intent again if the process dies.
        int ret = START_STICKY;
        if (intent != null) {
            try {
                triggerTask(intent);
            } catch (InvalidTaskRequestException exception) {
                LogExt.w(TAG, exception);
            }

            ret = START_REDELIVER_INTENT;
        }

        return ret;
    }

    private void triggerTask(Intent intent) throws InvalidTaskRequestException {
        LogExt.logEnterMethod(TAG, intent.toString());
        // Returns as soon as the message is queued. The client call and any
        // InvalidTaskRequestException happen later on the handler thread, where they are logged.
        mHandler.sendMessage(mHandler.obtainMessage(
                OMADMServiceHandler.MSG_TRIGGER_TASK, intent));
    }

    private Task getRunningTask() throws InvalidTaskRequestException {
        LogExt.logEnterMethod(TAG);
        // Throws IllegalStateException to a bound caller who asks before the handler thread has
        // finished starting the client.
        this.throwRuntimeExceptionIfHasNotStarted();
        return mClient.getRunningTask();
    }

    /**
     * 
     * This nested class exchange data with other components running in the same
     * process.
     * 
     */
    public class ServiceHelper extends Binder {

        /**
        *
        * @return returns the running task.
        * @throws InvalidTaskRequestException when the client fails to get it.
        */
       public Task getRunningTask() throws InvalidTaskRequestException {
           LogExt.logEnterMethodWithClassName(TAG);
            return OMADMService.this.getRunningTask();
        }

    }

    private class OMADMServiceHandler extends Handler {
        private static final int MSG_START = 1;
        private static final int MSG_TRIGGER_TASK = 2;

        public OMADMServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case MSG_START:
                OMADMService.this.constructClient();
                OMADMService.this.startClient();
                OMADMService.this.setStateToStart();
                break;
            case MSG_TRIGGER_TASK:
                // A trigger that reaches this point before the client has started throws
                // IllegalStateException on the handler thread and is not forwarded.
                OMADMService.this.throwRuntimeExceptionIfHasNotStarted();

                try {
                    mClient.triggerTask((Intent) msg.obj);
                } catch (InvalidTaskRequestException exception) {
                    LogExt.w(TAG, exception);
                }

                break;
            default:
                break;
            }
        }

    }

}
