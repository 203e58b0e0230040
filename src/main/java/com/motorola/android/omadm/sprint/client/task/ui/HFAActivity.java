/*
 * Drives the HFA screens for the HFA_CIDC and HFA_CIPRL session types and throws for any other
 * type or state. An AUTHENTICATION or NO_PROFILE (1005) error in HFA_CIDC either hands off to an
 * external DSA activity at once or, when the state carries retry data, shows a wait screen. On
 * that screen the countdown, the activate button and the cancel button all report through one
 * RetrySyncTool, so the task gets at most one of ACTION_RETRY, ACTION_ACTIVATE or ACTION_CANCEL
 * per wait screen.
 */
package com.motorola.android.omadm.sprint.client.task.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.CbsProperties;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.R;
import com.motorola.android.omadm.sprint.client.task.base.TaskStateImpl;
import com.renbevex.android.RbException;

import java.util.List;

/**
 * HFA UI Class.
 *
 */
public class HFAActivity extends OMADMActivity {
    private static final String TAG = Utils.getShortClassName(HFAActivity.class);

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }

    @Override
    protected void initializeUI() {
        LogExt.logEnterMethod(TAG);
        // Unlike the CIDC and CIPRL activities, this start screen gets no cancel listener; cancel
        // buttons come with the STARTED screen of each session type.
        UIHelper.showHFAStart(this);
        disableStatusBar();
    }



    @Override
    protected void handleTaskState(TaskStateImpl state) {
        ArgumentUtils.checkForNull(state);
        LogExt.logEnterMethod(TAG, state.getSessionType().toString(),
                state.getSessionState().toString());

        switch(state.getSessionType()) {
        case HFA_CIDC:
            switch(state.getSessionState()) {
            case STARTED:
                UIHelper.showHFACIDCStart(this, mCancelButtonListener);
                break;
            case SUCCESSFUL:
                // Success marks the device as HFA-activated in the read-only property and drops
                // the pending network-code flag.
                CbsProperties.setRoProp("ro.cdma.sprint.hfa", "1");
                CbsProperties.removePersistProp("persist.sprint.networkcode.download");
                UIHelper.showHFACIDCSuccess(this);
                // The task is told to continue at once instead of waiting for an OK press.
                mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                break;
            case ERROR:
                // Errors other than NO_PROFILE (1005) and AUTHENTICATION get a plain error screen;
                // those two lead to activation.
                if (state.getErrorNumber() != 1005 &&
                        state.getErrorNumber() != RbException.VdmError.AUTHENTICATION.val) {
                    UIHelper.showHFACIDCError(this, state.getErrorNumber(), mOkButtonListener);
                } else { //need to show activation screen ,
                    // -1 is the default that TaskStateImpl keeps when it was built without retry
                    // data.
                    if (state.getRetryNo() == -1) { //normal case
                        // When no activity handles the DSA intent, the task is still notified and
                        // this activity still closes, only without launching anything.
                        if (dssIsThere()) {
                            launchDSS();
                        }
                        mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                        finish();
                    } else {
                        // One sync tool is shared by the timer and both listeners; the RetryTimer
                        // constructor registers itself with the tool.
                        RetrySyncTool syncTool = new RetrySyncTool();
                        RetryTimer retryTimer =
                                new RetryTimer(state.getRetryInterval(), syncTool);
                        ActivateButtonListener activateButtonListener =
                                new ActivateButtonListener(syncTool);
                        RetryCancelButtonListener retryCancelButtonListener =
                                new RetryCancelButtonListener(syncTool);
                        LogExt.d(TAG, "showHFACIDCWaitForRetry is called");
                        UIHelper.showHFACIDCWaitForRetry(this, activateButtonListener,
                                retryCancelButtonListener, syncTool,
                                state.getRetryInterval(),
                                state.getRetryNo(), state.getTotalRetryNumber());
                        // The tool's buttons must be set before the countdown ends or a button is
                        // pressed, because disableAll uses them.
                        retryTimer.start();
                    }
                }
                break;
            case CANCELLED:
                UIHelper.hideHFAOr(this);
                mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                finish();
                break;
            default:
                throw new RuntimeException("unsupported session state " + state.getSessionState());

            }
            break;
        case HFA_CIPRL:
            switch(state.getSessionState()) {
            case STARTED:
                UIHelper.showHFACIPRLStart(this, mCancelButtonListener);
                break;
            case SUCCESSFUL:
                // On reboot, a separate auto-continue listener is created only for its timer,
                // which sends ACTION_USER_CLICK_OK to the task after 5000 ms; the screen itself
                // gets mOkButtonListener.
                if (state.reboot()) {
                    AutoContinueOkButtonListener okListener =
                            new AutoContinueOkButtonListener(mTask);
                    okListener.startTimer();
                }
                UIHelper.showHFACIPRLSuccess(this, mOkButtonListener, state.reboot());
                break;
            case ERROR:
                if (state.reboot()) {
                    AutoContinueOkButtonListener okListener =
                            new AutoContinueOkButtonListener(mTask);
                    okListener.startTimer();
                }
                UIHelper.showHFACIPRLError(
                        this, state.getErrorNumber(), mOkButtonListener, state.reboot());
                break;
            case CANCELLED:
                if (state.reboot()) {
                    AutoContinueOkButtonListener okListener =
                            new AutoContinueOkButtonListener(mTask);
                    okListener.startTimer();
                    UIHelper.showHFACIPRLCancel(this, mOkButtonListener, state.reboot());
                } else {
                    UIHelper.hideHFAOr(this);
                    mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                    finish();
                }
                break;
            default:
                throw new RuntimeException("unsupported session state " + state.getSessionState());

            }
            break;
        default:
            throw new RuntimeException("unsupported session type " + state.getSessionType());
        }
    }

    private boolean dssIsThere() {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept the default category, the
        // same set startActivity picks from; an empty list means launchDSS has no target.
        List<ResolveInfo> activities = getPackageManager().queryIntentActivities(getDSSIntent(),
                PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    private Intent getDSSIntent() {
        // A new intent is built on each call, so the query in dssIsThere and the launch use the
        // same action, type and source extra.
        Intent intent = new Intent("com.sprint.dsa.DSA_ACTIVITY");
        intent.setType("vnd.sprint.dsa/vnd.sprint.dsa.main");
        intent.putExtra("com.sprint.dsa.source",
                "HFA");
        return intent;
    }

    private void launchDSS() {
        startActivity(getDSSIntent());
    }

    private void raiseToast() {
        Toast.makeText(getApplicationContext(), R.string.dss_not_available,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared by the retry countdown and the two wait-screen buttons. The synchronized notify
     * methods and mHasHandled let only the first caller act, and later calls do nothing.
     */
    public class RetrySyncTool {
        private Button mActivateButton;
        private Button mCancelButton;
        private RetryTimer mRetryTimer;
        private boolean mHasHandled;

        public void setRetryTimer(RetryTimer retryTimer) {
            mRetryTimer = retryTimer;
        }

        public synchronized void notifyRetry() {
            if (!mHasHandled) {
                disableAll();
                mTask.notify(new Intent("ACTION_RETRY"));
                mHasHandled = true;
            }
        }

        /**
         * Needs the timer and both buttons set first, or this throws a NullPointerException;
         * cancelling the timer stops onFinish from sending a retry after a button has won.
         */
        private void disableAll() {
            mRetryTimer.cancel();
            mActivateButton.setEnabled(false);
            mCancelButton.setEnabled(false);
        }

        public void setActivateButton(Button button) {
            mActivateButton = button;
        }

        public synchronized void notifyActivate() {
            if (!mHasHandled) {
                disableAll();
                mTask.notify(new Intent("ACTION_ACTIVATE"));
                // ActivateButtonListener calls this only after dssIsThere has returned true.
                launchDSS();
                mHasHandled = true;
            }
        }

        public void setRetryCancelButton(Button button) {
            mCancelButton = button;
        }

        public synchronized void notifyRetryCancel() {
            if (!mHasHandled) {
                disableAll();
                mTask.notify(new Intent("ACTION_CANCEL"));
                mHasHandled = true;
            }
        }
    }

    private class RetryTimer extends CountDownTimer {
        private RetrySyncTool mSyncTool;

        public RetryTimer(int retryInterval, RetrySyncTool syncTool) {
            // The interval is in seconds; for example, 30 gives a 30000 ms countdown, with a tick
            // every 1000 ms that onTick ignores.
            super(retryInterval * 1000, 1000);
            mSyncTool = syncTool;
            syncTool.setRetryTimer(this);
        }

        @Override
        public void onFinish() {
            mSyncTool.notifyRetry();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

    }

    private class ActivateButtonListener implements View.OnClickListener {
        private RetrySyncTool mSyncTool;

        public ActivateButtonListener(RetrySyncTool syncTool) {
            mSyncTool = syncTool;
        }

        @Override
        public void onClick(View view) {
            // Without a DSA activity the user only sees a toast and the buttons stay enabled, so
            // the countdown or cancel can still end the wait.
            if (dssIsThere()) {
                view.setEnabled(false);
                mSyncTool.notifyActivate();
                // The activity finishes even when notifyActivate did nothing because the countdown
                // had already handled the wait.
                finish();
            } else {
                raiseToast();
            }
        }
    }

    private class RetryCancelButtonListener implements View.OnClickListener {
        private RetrySyncTool mSyncTool;

        public RetryCancelButtonListener(RetrySyncTool syncTool) {
            mSyncTool = syncTool;
        }

        @Override
        public void onClick(View view) {
            view.setEnabled(false);
            mSyncTool.notifyRetryCancel();
        }
    }

    /**
     * Emergency Call Launcher.
     * Dial the call and send cancel signal to Task Engine.
     * @param view cancel the task when clicking the button
     */
    public void onEmergency(View view) {
        // Cancel reaches the task before the dialer starts, so it is sent even if starting the
        // dialer throws.
        mTask.notify(new Intent("ACTION_CANCEL"));

        startActivity(new Intent("com.android.phone.EmergencyDialer.DIAL"));
    }
}
