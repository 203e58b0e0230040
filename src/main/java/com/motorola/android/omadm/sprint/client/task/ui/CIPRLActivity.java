/*
 * Shows the CIPRL screens for each task state it is given. It shows a start screen with a cancel
 * button at initialization, then a success, error, cancel or empty result screen, all using the
 * inherited OK listener. When the task is set to auto-finish, every result screen starts that
 * listener's timer so the task can move on without a press.
 */
package com.motorola.android.omadm.sprint.client.task.ui;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.base.TaskStateImpl;

/**
 * Activity to Handle CIPRL.
 * It handles CIPRL Start/Success/Error/Cancel/Empty.
 *
 */
public class CIPRLActivity extends OMADMActivity {
    private static final String TAG = Utils.getShortClassName(CIPRLActivity.class);

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }

    @Override
    protected void initializeUI() {
        LogExt.logEnterMethod(TAG);
        UIHelper.showCIPRLStart(this, mCancelButtonListener);
        disableStatusBar();
    }

    @Override
    protected void handleTaskState(TaskStateImpl state) {
        LogExt.logEnterMethod(TAG);

        switch (state.getSessionState()) {
        // STARTED leaves the screen as initializeUI drew it.
        case STARTED:
            break;
        case SUCCESSFUL:
            UIHelper.showCIPRLSuccess(this, mOkButtonListener);
            // With auto-finish, the OK listener's timer advances the task after 3000 ms unless the
            // user presses OK first.
            if (mTask.isAutoFinish()) {
                mOkButtonListener.startTimer();
            }
            break;
        case ERROR:
            UIHelper.showCIPRLError(this, state.getErrorNumber(), mOkButtonListener);
            if (mTask.isAutoFinish()) {
                mOkButtonListener.startTimer();
            }
            break;
        case CANCELLED:
            UIHelper.showCIPRLCancel(this, mOkButtonListener);
            if (mTask.isAutoFinish()) {
                mOkButtonListener.startTimer();
            }
            break;
        // EMPTY is handled like the other end states, with its own screen and the same auto-finish
        // rule.
        case EMPTY:
            UIHelper.showCIPRLEmpty(this, mOkButtonListener);
            if (mTask.isAutoFinish()) {
                mOkButtonListener.startTimer();
            }
            break;
        // States not listed above throw a RuntimeException naming the state.
        default:
            throw new RuntimeException("unsupported type "  + state.getSessionState());
        }
    }
}
