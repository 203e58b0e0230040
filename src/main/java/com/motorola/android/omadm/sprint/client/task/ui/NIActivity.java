/*
 * Shows the status screens of a network-initiated session, and of a CIPRL session, and can stay
 * hidden until the user acts. On creation it reads the "UI_MODE" extra. BACKGROUND mode only
 * clears the HFA running flag. Any other mode brings the screen forward at once and draws the
 * stored state. While hidden, the first key or touch brings the screen forward and redraws the
 * last stored state. Each state change that reaches handleTaskState is stored and drawn. In the
 * foreground most end states show an OK screen. In the background they notify ACTION_USER_CLICK_OK
 * and finish, except an auto-continue success, which notifies without finishing.
 */
package com.motorola.android.omadm.sprint.client.task.ui;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.common.client.nia.NIAParser;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.base.SessionType;
import com.motorola.android.omadm.sprint.client.task.base.TaskStateImpl;
import com.motorola.android.omadm.sprint.client.util.ClientUtils;

/**
 * UI for network initiated sessions. Depending on the requested UI mode the
 * activity stays in the background until the user touches the screen or presses a key.
 */
public class NIActivity extends OMADMActivity {
    private static final String TAG = Utils.getShortClassName(NIActivity.class);

    /**
     * Starts as NI/STARTED so that a foreground draw during creation, before any state has
     * arrived, shows the NI start screen. handleTaskState replaces it on every call, and key and
     * touch events replay it.
     */
    private TaskStateImpl mTaskStateImpl = new TaskStateImpl(SessionType.NI,
            DmSessionState.STARTED);

    /**
     * Only setUIToForeground sets this, to true, and the shown code never resets it. It is
     * volatile because the timer thread and the UI thread both act on this activity.
     */
    private volatile boolean mUIInForeground;

    /**
     * Ensures the auto-continue listener and its timer are created only on the first auto-continue
     * success; later auto-continue successes reuse mOkButtonListener.
     */
    private boolean mHasHandleSuccessState;

    @Override
    protected boolean needKeepScreenOn() {
        // Keep-screen-on is requested through keepScreenOn in setUIToForeground, not through this
        // hook, so a session that stays in the background never asks for it.
        return false;
    }


    @Override
    protected void initializeUI() {
        LogExt.logEnterMethod(TAG);
        setUIToForegroundIfNeed();
    }

    private void setUIToForegroundIfNeed() {
        LogExt.logEnterMethod(TAG);
        // Enum valueOf throws NullPointerException when the extra is missing and
        // IllegalArgumentException when it names no constant, so the launcher must always pass a
        // valid mode name.
        final NIAParser.UI_MODE_TYPE mode = NIAParser.UI_MODE_TYPE.valueOf(getIntent().getStringExtra("UI_MODE"));

        // Every mode other than BACKGROUND shows the screen right away.
        if (mode != NIAParser.UI_MODE_TYPE.BACKGROUND) {
            setUIToForeground();
            // This runs from initializeUI, before continueOnServiceConnected sets mTask. The
            // stored state is still the initial NI/STARTED here, and that branch uses only the
            // cancel listener, never mTask.
            handleTaskState(mTaskStateImpl);
        } else {
            ClientUtils.setHfaRunningFlag(this, false);
        }
    }

    private void setUIToForeground() {
        LogExt.logEnterMethod(TAG);
        this.getWindow().setBackgroundDrawableResource(android.R.drawable.screen_background_dark);
        this.setTheme(android.R.style.Theme_NoTitleBar);
        ClientUtils.setHfaRunningFlag(this, true);
        keepScreenOn();
        // The flag is set before the task state is drawn, so handleTaskState takes the foreground
        // branches for the redraw that follows.
        mUIInForeground = true;
        disableStatusBar();
    }

    @Override
    protected void handleTaskState(TaskStateImpl taskState) {
        LogExt.logEnterMethod(TAG);
        ArgumentUtils.checkForNull(taskState);
        LogExt.d(TAG, "session type is " + taskState.getSessionType());
        LogExt.d(TAG, "session state is " + taskState.getSessionState());
        // Stored so that a later key or touch while hidden can redraw this same state.
        mTaskStateImpl = taskState;
        switch (taskState.getSessionType()) {
            case NI:
                switch (taskState.getSessionState()) {
                    case STARTED:
                        // A STARTED state in the background draws nothing; the screen waits for
                        // the first key or touch.
                        if (mUIInForeground) {
                            UIHelper.showNIStart(this, mCancelButtonListener);
                        }
                        break;
                    case SUCCESSFUL:
                        if (taskState.autoContinue()) {
                            if (mUIInForeground) {
                                //need to consider the case where mUIInForeground is changed after
                                //we checked it.
                                if (!mHasHandleSuccessState) {
                                    // A new listener of this type, built around mTask, is used
                                    // only on the first auto-continue success, and its timer is
                                    // started right after the screen is drawn.
                                    AutoContinueOkButtonListener autoContinueOkButtonListener =
                                            new AutoContinueOkButtonListener(mTask);
                                    UIHelper.showNISuccess(NIActivity.this, autoContinueOkButtonListener);
                                    autoContinueOkButtonListener.startTimer();
                                    mHasHandleSuccessState = true;
                                } else {
                                    UIHelper.showNISuccess(NIActivity.this, mOkButtonListener);
                                }
                            } else {
                                //in this case, notify user click ok without finishing the activity
                                mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                            }
                        }  else {
                            if (mUIInForeground) {
                                UIHelper.showNISuccess(this, mOkButtonListener);
                                // With auto-finish, the OK listener presses itself after 3000 ms
                                // if the user has not tapped OK.
                                if (mTask.isAutoFinish()) {
                                    mOkButtonListener.startTimer();
                                }
                            } else {
                                // Hidden and not auto-continue: the task gets the OK it would get
                                // from a tap, and the activity closes with no screen shown.
                                mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                                finish();
                            }
                        }
                        break;
                    case ERROR:
                        if (mUIInForeground) {
                            UIHelper.showNIError(this, taskState.getErrorNumber(), mOkButtonListener);
                            if (mTask.isAutoFinish()) {
                                mOkButtonListener.startTimer();
                            }
                        } else {
                            mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                            finish();
                        }
                        break;
                    case CANCELLED:
                        if (mUIInForeground) {
                            UIHelper.showNICancel(this, mOkButtonListener);
                            if (mTask.isAutoFinish()) {
                                mOkButtonListener.startTimer();
                            }
                        } else {
                            mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                            finish();
                        }
                        break;
                    default:
                        // Any state besides STARTED, SUCCESSFUL, ERROR and CANCELLED ends in a
                        // RuntimeException.
                        throw new RuntimeException("unsupported session state " + taskState.getSessionState());
                }
                break;
            case CIPRL:
                switch (taskState.getSessionState()) {
                    case STARTED:
                        // Unlike the other branches, this start screen is drawn without checking
                        // mUIInForeground.
                        UIHelper.showCIPRLStart(this, mCancelButtonListener);
                        break;
                    case SUCCESSFUL:
                        if (mUIInForeground) {
                            UIHelper.showCIPRLSuccess(this, mOkButtonListener);
                            if (mTask.isAutoFinish()) {
                                mOkButtonListener.startTimer();
                            }
                        } else {
                            mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                            finish();
                        }
                        break;
                    case ERROR:
                        if (mUIInForeground) {
                            UIHelper.showCIPRLError(this, taskState.getErrorNumber(), mOkButtonListener);
                            if (mTask.isAutoFinish()) {
                                mOkButtonListener.startTimer();
                            }
                        } else {
                            mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                            finish();
                        }
                        break;
                    case CANCELLED:
                        if (mUIInForeground) {
                            UIHelper.showCIPRLCancel(this, mOkButtonListener);
                            if (mTask.isAutoFinish()) {
                                mOkButtonListener.startTimer();
                            }
                        } else {
                            mTask.notify(new Intent("ACTION_USER_CLICK_OK"));
                            finish();
                        }
                        break;
                    default:
                        throw new RuntimeException("unsupported session state " + taskState.getSessionState());
                }
                break;
            default:
                // Only NI and CIPRL sessions are handled; any other type throws.
                throw new RuntimeException("unsupported session type " + taskState.getSessionType());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogExt.logEnterMethod(TAG);
        // The first key while hidden only brings the screen forward and redraws the stored state;
        // the key itself reaches no view.
        if (!mUIInForeground) {
            setUIToForeground();
            handleTaskState(mTaskStateImpl);
        }
        //all key events are consumed here.
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LogExt.logEnterMethod(TAG);
        // Starts as true so that a touch that only wakes a hidden screen is reported as consumed.
        boolean ret = true;
        if (mUIInForeground) {
            // Once the screen is in the foreground, touches pass through the normal dispatch so
            // the screen's buttons work.
            ret = super.dispatchTouchEvent(ev);
        } else {
            // Waking touch: no view receives it, so one tap cannot both wake the screen and press
            // a button.
            setUIToForeground();
            handleTaskState(mTaskStateImpl);
        }
        return ret;
    }

}
