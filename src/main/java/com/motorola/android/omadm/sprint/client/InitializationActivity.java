/*
 * Runs a one-shot startup check that decides whether the phone needs hands-free activation. If the
 * device is remote locked, onCreate exits at once. Otherwise it raises the HFA running flag, shows
 * a blocking progress dialog, reads CHECK_MEID_DURING_INITIALIZATION_ENABLED from Config.props and
 * starts InitializationHandler on its own thread. The handler arms a two-minute timeout, and
 * ServiceStateReceiver posts a message to it on every service-state broadcast; each message reruns
 * the same check of MEID, HFA registration and the NAI, NAM and MDN values. The outcome starts the
 * HFA service, waits for the next message, or clears the flag and finishes.
 */
package com.motorola.android.omadm.sprint.client;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.telephony.ServiceState;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.motorola.android.omadm.common.client.debug.ClientDebugDirectory;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;
import com.motorola.android.omadm.common.internalshare.config.ConfigFileManager;
import com.motorola.android.omadm.common.internalshare.config.ConfigFileManagerFactory;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.ComponentHelper;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.util.ActivationDateUtil;
import com.motorola.android.omadm.sprint.client.util.CdmaEncodingUtils;
import com.motorola.android.omadm.sprint.client.util.ClientUtils;
import com.motorola.android.omadm.sprint.client.util.HFARegistrationHelper;
import com.motorola.android.omadm.sprint.client.util.SystemUtils;
import com.motorola.android.omadm.sprint.internalshare.BOTAHelper;

import java.io.IOException;
import java.util.Properties;

/**
 * This Activity handles the Wireless Initialization Sequence
 */
public class InitializationActivity extends Activity {


    /**
     * Log tag shared by the activity and all its inner classes, so their log lines carry one name.
     */
    private static final String TAG = Utils.getShortClassName(InitializationActivity.class);

    private DialogFragment mDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogExt.logEnterMethod(TAG);

        // Keeps the display awake while this window is shown, which can be up to the two-minute
        // timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Remote lock ends the sequence before any dialog, handler or receiver exists, so mHandler
        // and mReceiver stay null.
        if (isRemoteLocked()) {
            LogExt.i(TAG, "remote lock is on, so disable hfa");
            blockData();
            // One ClientUtils call both clears the HFA flag and enables keyguard.
            disableHFARunningFlagAndEnableKeyguard();
            disableSelf();
            finish();
        } else {
            // Order matters: mCheckMEIDEnabled must be loaded before startHandler because the
            // handler thread reads it on every message, and the receiver is registered last so
            // mHandler already exists when a broadcast arrives.
            enableHFARunningFlag();
            showProgressDialog();
            loadCheckMEIDConfig();
            startHandler();
            registerServiceStateReceiver();
        }

        LogExt.logLeaveMethod(TAG);
    }


    private void blockData() {
        new SystemUtils(this).doBlockData();
    }


    private boolean isRemoteLocked() {
        return new SystemUtils(this).isRemoteLocked();
    }

    //only setting the flag to true
    private void enableHFARunningFlag() {
        ClientUtils.setHfaRunningFlag(this, true);
    }

    /**
     * The dialog swallows keys and touches and restricts the status bar until its view is
     * destroyed.
     */
    private void showProgressDialog() {
        LogExt.logEnterMethod(TAG);
        mDialog = new ProgressDialogFragment();
        mDialog.show(getFragmentManager(), "dialog");
    }


    /**
     * The config manager is chosen for this context and the client debug directory.
     */
    private void loadCheckMEIDConfig() {
        LogExt.logEnterMethod(TAG);

        ConfigFileManagerFactory configFileManagerFactory = new ConfigFileManagerFactory();
        ClientDebugDirectory debugDirectory = new ClientDebugDirectory();
        ConfigFileManager configFileManager =
            configFileManagerFactory.getConfigFileManager(this, debugDirectory);

        try {
            Properties properties = configFileManager.getProperties("Config.props");

            // A missing key defaults to true, and Boolean.parseBoolean gives true only for "true"
            // in any case. So "false", "no" or "0" turn the MEID check off, while an absent key
            // keeps it on.
            String value = properties.getProperty("CHECK_MEID_DURING_INITIALIZATION_ENABLED",
                                                  Boolean.TRUE.toString());

            mCheckMEIDEnabled = Boolean.parseBoolean(value);

        } catch (IOException ioe) {
            // An unreadable config file aborts onCreate with an unchecked exception rather than
            // guessing the flag.
            throw new RuntimeException(ioe);
        }
    }


    /**
     * Written on the main thread before startHandler and read on the handler thread.
     */
    private boolean mCheckMEIDEnabled;

    private Handler mHandler;

    /**
     * Runs the checks on a dedicated HandlerThread so content-provider reads and delayed retries
     * stay off the main thread. The thread lives until its looper is quit by stopCheck or
     * stopHandler.
     */
    private void startHandler() {
        LogExt.logEnterMethod(TAG);

        HandlerThread handlerThread =
            new HandlerThread(Utils.getShortClassName(InitializationHandler.class));

        handlerThread.start();

        Looper looper = handlerThread.getLooper();

        // HandlerThread.getLooper waits until the thread has prepared its looper and returns null
        // only if the thread is not alive; this turns that case into an immediate failure.
        ArgumentUtils.checkForNull(looper);

        mHandler = new InitializationHandler(looper); 
    }


    /**
     * Every message runs the full check. The message kind changes only the log text and, in
     * checkProvisioningData, whether unreadable data counts as a timeout.
     */
    private class InitializationHandler extends Handler {

        private static final int MSG_RECEIVE_SERVICE_STATE       = 1;
        private static final int MSG_RECEIVE_TIMEOUT             = 2;
        private static final int MSG_RETRY_BECAUSE_OF_NULL_MEID  = 3;

        private static final int RESULT_DATA_NOT_READY        = 100;
        private static final int RESULT_DATA_NOT_PROVISIONED  = 101;
        private static final int RESULT_DATA_PROVISIONED      = 102;
        private static final int RESULT_DATA_RECEIVE_TIMEOUT  = 103;

        /**
         * Gives up after 120000 ms if provisioning data never becomes readable; 2000 ms passes
         * between MEID retries.
         */
        private static final long TIME_OUT_INTERVAL_MILLIS = 2 * 60 * 1000;
        private static final long RETRY_INTERVAL_MILLIS    = 2 * 1000;


        public InitializationHandler(Looper looper) {
            super(looper);
            // The timeout is armed as soon as the handler exists, so the two-minute window starts
            // in onCreate, not at the first broadcast.
            sendMessageDelayed(obtainMessage(MSG_RECEIVE_TIMEOUT), TIME_OUT_INTERVAL_MILLIS);
        }


        @Override
        public void handleMessage(Message message) {
            LogExt.logEnterMethod(TAG, getDescOfMessageWhat(message.what));

            if (mCheckMEIDEnabled) {
                Data meidData = getMEID();

                // A null DevId means the value is not available yet. The retry is posted to this
                // same handler and the rest of the check is skipped for now.
                if (meidData == null) {
                    LogExt.w(TAG, "fail to get meid, wait 2 seconds and then try again");
                    //delay RETRY_INTERVAL_MILLIS milliseconds because meid is null
                    sendMessageDelayed(obtainMessage(MSG_RETRY_BECAUSE_OF_NULL_MEID),
                            RETRY_INTERVAL_MILLIS);
                    return;
                }

                // An unprovisioned MEID ends the sequence without starting HFA.
                if (!isMeidProvisioned(meidData.getValue())) {
                    LogExt.w(TAG, "MEID is not provisioned, so disable Hfa");
                    disableHFARunningFlagAndQuit();
                    return;
                }

            } else {
                LogExt.d(TAG, "MEID check is disabled, no need to check");
            } 

            // An existing HFA registration is dropped inside isHfaRegistered, and HFA is started
            // again without reading provisioning data.
            if (isHfaRegistered()) {
                startHFA();
                return;
            }

            // Defaults to NOT_PROVISIONED, so when ro.cdma.sprint.hfa is anything but "1"
            // (including its default "0"), HFA starts straight away without reading NAI, NAM or
            // MDN.
            int checkResult = RESULT_DATA_NOT_PROVISIONED;

            String hfaProp = SystemProperties.get("ro.cdma.sprint.hfa", "0");

            if ("1".equals(hfaProp)) {
                checkResult = checkProvisioningData(message.what);
                LogExt.d(TAG, "check provisioning result is " + getDescOfCheckResult(checkResult));
            }

            // NOT_READY leaves the receiver and the pending timeout in place, so the next
            // broadcast or the timeout message runs the check again.
            switch (checkResult) {
                case RESULT_DATA_NOT_READY:
                    //no need to do anything and just wait
                    break;

                case RESULT_DATA_NOT_PROVISIONED:
                    // startHFA stops the check but does not finish the activity here.
                    startHFA();
                    break;

                case RESULT_DATA_PROVISIONED:
                    // For a provisioned phone, ActivationDateUtil.doNow runs, BOTA may be started,
                    // and then the flag is cleared and the activity finishes.
                    ActivationDateUtil.doNow();
                    tryToTriggerBota();
                    tryToTriggerCifumo();
                    disableHFARunningFlagAndQuit();
                    break;

                case RESULT_DATA_RECEIVE_TIMEOUT:
                    disableHFARunningFlagAndQuit();
                    break;

                default:
                    throw new RuntimeException("unsupported result " + checkResult);
            }
        }


        /**
         * Used only for logging; an unknown what throws before any check runs.
         */
        private String getDescOfMessageWhat(int messageWhat) {
            LogExt.logEnterMethod(TAG, Integer.toString(messageWhat));

            String description;

            switch (messageWhat) {
                case MSG_RECEIVE_SERVICE_STATE:
                    description = "MSG_RECEIVE_SERVICE_STATE";
                    break;

                case MSG_RECEIVE_TIMEOUT:
                    description = "MSG_RECEIVE_TIMEOUT";
                    break;

                case MSG_RETRY_BECAUSE_OF_NULL_MEID:
                    description = "MSG_RETRY_BECAUSE_OF_NULL_MEID";
                    break;

                default:
                    throw new RuntimeException("unsupported message what " + messageWhat);
            }

            return description;
        }


        /**
         * Reads the ./DevInfo/DevId node through the content resolver; handleMessage treats null
         * as not available yet.
         */
        private Data getMEID() {
            LogExt.logEnterMethod(TAG);

            DataProviderAdapter adapter = new DataProviderAdapter(getContentResolver());
            Data meidData = adapter.get("./DevInfo/DevId");

            LogExt.d(TAG, "DevId is " + meidData);
            return meidData;
        }


        /**
         * Skips a five-character prefix (the length of "MEID:") without checking its text, so a
         * shorter value makes substring throw. Example: "MEID:0" leaves "0" and "MEID:0000001234"
         * leaves "0000001234"; both are rejected.
         */
        private boolean isMeidProvisioned(String meidInfo) {
            LogExt.logEnterMethod(TAG, meidInfo);

            String meid = meidInfo.substring("MEID:".length());
            return (!meid.equals("0") && !meid.startsWith("000000"));
        }


        /**
         * Final exit from the handler: clears the flag and enables keyguard, then quit tears down
         * the check and finishes.
         */
        private void disableHFARunningFlagAndQuit() {
            LogExt.logEnterMethod(TAG);
            disableHFARunningFlagAndEnableKeyguard();
            quit();
        }


        /**
         * Shared tail of the finishing paths on the handler thread: stop checking, disable this
         * component, then finish the activity.
         */
        private void quit() {
            LogExt.logEnterMethod(TAG);
            stopCheck();
            disableSelf();
            finish();
        }


        /**
         * Called from both quit and startHFA. Afterwards this handler's looper is quitting and
         * processes no further messages.
         */
        private void stopCheck() {
            LogExt.logEnterMethod(TAG);
            unregisterServiceStateReceiver();
            cleanMessageQueue();
        }


        /**
         * Synchronized on the handler because it runs on the handler thread via stopCheck and on
         * the main thread via stopHandler. Nulling mReceiver turns a second call into a no-op
         * instead of a second unregister.
         */
        private synchronized void unregisterServiceStateReceiver() {
            LogExt.logEnterMethod(TAG);
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        }


        /**
         * Removes all three message kinds, including the armed timeout, before quitting the
         * looper.
         */
        private void cleanMessageQueue() {
            LogExt.logEnterMethod(TAG);
            removeMessages(MSG_RECEIVE_SERVICE_STATE);
            removeMessages(MSG_RECEIVE_TIMEOUT);
            removeMessages(MSG_RETRY_BECAUSE_OF_NULL_MEID);
            // A broadcast handled just before the receiver went away may still post a message.
            getLooper().quit();
        }


        /**
         * Has a side effect: if HFA is registered, it also tries to unregister it, and a failed
         * unregister is only logged. The returned value is the state before that attempt.
         */
        private boolean isHfaRegistered() {
            LogExt.logEnterMethod(TAG);

            boolean isRegistered = HFARegistrationHelper.isRegistered();

            //if HFA is registered, unregister it
            if (isRegistered) {
                if (!HFARegistrationHelper.unregister()) {
                    LogExt.e(TAG, "unregister HFA unsuccessfully");
                }
            }

            LogExt.logResult(TAG, isRegistered);
            LogExt.logLeaveMethod(TAG);

            return isRegistered;
        }


        /**
         * Sends the HFA action as a service intent, then stops checking; the activity stays until
         * onStop or onDestroy.
         */
        private void startHFA() {
            LogExt.logEnterMethod(TAG);
            Intent serviceIntent = new Intent("com.motorola.android.intent.action.omadm.sprint.hfa");
            startService(serviceIntent);
            stopCheck();
        }


        //if there is no received service state before time out, 2 is passed as the parameter
        private int checkProvisioningData(int receivedMessageWhat) {
            LogExt.logEnterMethod(TAG, Integer.toString(receivedMessageWhat));

            int result;

            // Unreadable values count as a timeout only when this is the timeout message itself. A
            // service-state or retry message returns NOT_READY and waits.
            if (!readBpDataSuccessfully()) {
                if (receivedMessageWhat == MSG_RECEIVE_TIMEOUT) {
                    result = RESULT_DATA_RECEIVE_TIMEOUT;
                } else {
                    result = RESULT_DATA_NOT_READY;
                }

            } else {
                result = isPhoneProvisioned() ? RESULT_DATA_PROVISIONED : RESULT_DATA_NOT_PROVISIONED;
            }

            return result;
        }


        private String getDescOfCheckResult(int result) {
            LogExt.logEnterMethod(TAG, Integer.toString(result));

            String description;

            switch (result) {
                case RESULT_DATA_NOT_READY:
                    description = "RESULT_DATA_NOT_READY";
                    break;

                case RESULT_DATA_NOT_PROVISIONED:
                    description = "RESULT_DATA_NOT_PROVISIONED";
                    break;

                case RESULT_DATA_PROVISIONED:
                    description = "RESULT_DATA_PROVISIONED";
                    break;

                case RESULT_DATA_RECEIVE_TIMEOUT:
                    description = "RESULT_DATA_RECEIVE_TIMEOUT";
                    break;

                default:
                    throw new RuntimeException("unsupport result " + result);
            }

            return description;
        }


        /**
         * Keeps the three nodes in fields so isPhoneProvisioned can decode them next. A null for
         * any one of them means the data is not ready.
         */
        private boolean readBpDataSuccessfully() {
            LogExt.logEnterMethod(TAG);

            DataProviderAdapter adapter = new DataProviderAdapter(getContentResolver());

            mNAIData = adapter.get("./CDMA/3GPD/Profile1/NAI");
            mNAMData = adapter.get("./CDMA/NAM/CdmaNam");
            mMDNData = adapter.get("./CDMA/NAM/MobDirNum");

            return (mNAIData != null && mNAMData != null && mMDNData != null);
        }


        /**
         * NAI is used as text, while MSID and MDN are decoded from raw bytes by CdmaEncodingUtils.
         * checkForNull guards both the nodes and the decoded strings.
         */
        private boolean isPhoneProvisioned() {
            LogExt.logEnterMethod(TAG);

            ArgumentUtils.checkForNull(mNAIData);
            ArgumentUtils.checkForNull(mNAMData);
            ArgumentUtils.checkForNull(mMDNData);

            //MSID & MDN
            String nai = mNAIData.getValue();
            String msid = CdmaEncodingUtils.getMsid(mNAMData.getValueBytes());
            String mdn = CdmaEncodingUtils.getMdn(mMDNData.getValueBytes());

            ArgumentUtils.checkForNull(nai);
            ArgumentUtils.checkForNull(msid);
            ArgumentUtils.checkForNull(mdn);

            LogExt.d(TAG, "NAI is " + nai);
            LogExt.d(TAG, "MSID is " + msid);
            LogExt.d(TAG, "MDN is " + mdn);

            // Provisioned only if none of the three starts with six zeros. For example, an MDN of
            // "0000001234" alone makes the result not provisioned.
            return (!nai.startsWith("000000") && !msid.startsWith("000000") && !mdn.startsWith("000000"));
        }


        private void tryToTriggerBota() {
            LogExt.logEnterMethod(TAG);

            // BOTA starts only when BOTAHelper reports it registered, passing this activity and a
            // delay argument of 10.
            if (BOTAHelper.isRegistered()) {
                BOTAHelper.startWithDelay(InitializationActivity.this, 10);
            }
        }


        private void tryToTriggerCifumo() {
            LogExt.logEnterMethod(TAG);
        }
    }


    /**
     * Written and read only on the handler thread, from readBpDataSuccessfully to
     * isPhoneProvisioned within the same message.
     */
    private Data mNAIData;
    private Data mNAMData;
    private Data mMDNData;

    /**
     * Set on the main thread; cleared under the handler's lock by unregisterServiceStateReceiver.
     */
    private BroadcastReceiver mReceiver;

    private void registerServiceStateReceiver() {
        LogExt.logEnterMethod(TAG);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SERVICE_STATE");

        mReceiver = new ServiceStateReceiver();
        registerReceiver(mReceiver, intentFilter);
    }


    /**
     * Turns each service-state broadcast into a MSG_RECEIVE_SERVICE_STATE message. The state value
     * is only logged, so any state triggers a check.
     */
    private class ServiceStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogExt.logEnterMethod(TAG);

            Bundle extras = intent.getExtras();
            int serviceState = extras.getInt("state");
            LogExt.d(TAG, "receive service state " + getDescOfServiceState(serviceState));
            // Once the handler's looper has quit, this send returns false and the message is
            // dropped.
            mHandler.sendEmptyMessage(InitializationHandler.MSG_RECEIVE_SERVICE_STATE);
        }


        /**
         * Log text only; unlisted values map to STATE_UNKNOWN instead of throwing.
         */
        private String getDescOfServiceState(int serviceState) {
            LogExt.logEnterMethod(TAG, Integer.toString(serviceState));

            String description;

            switch (serviceState) {
                case ServiceState.STATE_IN_SERVICE:
                    description = "STATE_IN_SERVICE";
                    break;

                case ServiceState.STATE_OUT_OF_SERVICE:
                    description = "STATE_OUT_OF_SERVICE";
                    break;

                case ServiceState.STATE_EMERGENCY_ONLY:
                    description = "STATE_EMERGENCY_ONLY";
                    break;

                case ServiceState.STATE_POWER_OFF:
                    description = "STATE_POWER_OFF";
                    break;

                default:
                    description = "STATE_UNKNOWN";
                    break;
            }

            return description;
        }
    }


    /**
     * Runs after every exit path, including after startHFA, where the check has already stopped;
     * quitting an already-quitting looper returns without effect.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogExt.logEnterMethod(TAG);

        stopHandler();
    }


    private void stopHandler() {
        LogExt.logEnterMethod(TAG);

        // mHandler is null when onCreate took the remote-lock path. Quitting the looper ends the
        // background thread and drops any pending messages; the receiver goes with it.
        if (mHandler != null) {
            mHandler.getLooper().quit();
            ((InitializationHandler) mHandler).unregisterServiceStateReceiver();
        }
    }


    /**
     * Called on the remote-lock path, in quit and in onStop.
     */
    private void disableSelf() {
        LogExt.logEnterMethod(TAG);

        ComponentHelper.disableComponent(this, InitializationActivity.class);
    }


    private void disableHFARunningFlagAndEnableKeyguard() {
        LogExt.logEnterMethod(TAG);
        ClientUtils.disableHfaRunningFlagAndEnableKeyguard(this);
    }


    /**
     * Non-static inner fragment tied to this activity. It restricts the status bar while its
     * dialog exists and restores it when its view is destroyed.
     */
    private class ProgressDialogFragment extends DialogFragment {

        private StatusBarManager mStatusBarManager;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            LogExt.logEnterMethod(TAG);

            // Kept in a field because both onCreateDialog and onDestroyView need the manager.
            mStatusBarManager = (StatusBarManager) getApplicationContext().getSystemService(
                    Context.STATUS_BAR_SERVICE);

            LogExt.d(TAG, "dialog is created, disable the status bar");

            disableStatusBar(true);

            ProgressDialog progressDialog = new ProgressDialog(this.getActivity()) {

                // capture all key events and do nothing so user cannot
                // proceed - similar to keyguard
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    LogExt.logEnterMethod(TAG);
                    return (true);
                }


                // capture all touch events and do nothing so user cannot
                // proceed - similar to keyguard
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    LogExt.logEnterMethod(TAG);
                    return (true);
                }
            };

            progressDialog.setMessage(getText(R.string.wait_for_network_service_ready));

            return progressDialog;
        }


        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogExt.d(TAG, "dialog is removed, enable the status bar");
            // Passing false sends DISABLE_NONE, which clears the restrictions set in
            // onCreateDialog.
            disableStatusBar(false);
        }

        private void disableStatusBar(boolean disable) {
            if (mStatusBarManager != null) {
                // Nothing happens before onCreateDialog has fetched the manager.
                int flags = StatusBarManager.DISABLE_NONE;

                if (disable) {
                    // restrict the status bar while the dialog is shown
                    flags |= StatusBarManager.DISABLE_EXPAND
                            | StatusBarManager.DISABLE_NOTIFICATION_ALERTS
                            | StatusBarManager.DISABLE_RECENT;
                }
                // disable=true sends DISABLE_EXPAND, DISABLE_NOTIFICATION_ALERTS and
                // DISABLE_RECENT combined; disable=false sends DISABLE_NONE alone.
                mStatusBarManager.disable(flags);
            }
        }
    }


    /**
     * Leaving the foreground ends the activity: it disables itself and finishes even if the check
     * is still running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        disableSelf();
        finish();
    }
}
