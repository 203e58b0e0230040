/*
 * Shows the CIDC screens for each task state it is given. When the UI is initialized it shows a
 * start screen with a cancel button and locks the status bar. Success, error and cancel screens
 * then replace it, each using the inherited OK listener. On success it also copies a persistent
 * network-code download flag into a read-only property.
 */
package com.motorola.android.omadm.sprint.client.task.ui;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.CbsProperties;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.motorola.android.omadm.sprint.client.task.base.TaskStateImpl;

/**
 * Activity to Handle CIDC.
 *
 */
public class CIDCActivity extends OMADMActivity {
    private static final String TAG = Utils.getShortClassName(CIDCActivity.class);

    @Override
    protected boolean needKeepScreenOn() {
        return true;
    }

    @Override
    protected void initializeUI() {
        LogExt.logEnterMethod(TAG);
        UIHelper.showCIDCStart(this, mCancelButtonListener);
        disableStatusBar();
    }

    @Override
    protected void handleTaskState(TaskStateImpl state) {
        LogExt.logEnterMethod(TAG);

        switch (state.getSessionState()) {
        case STARTED:
            // Clearing the flag at start means only a value written during this session can be
            // seen at SUCCESSFUL.
            CbsProperties.removePersistProp("persist.sprint.networkcode.download");
            break;
        case SUCCESSFUL:
            String prop =
                    CbsProperties.getPersistProp("persist.sprint.networkcode.download");
            // Only the exact string "1" promotes the flag; a missing property gives null, and
            // equals() treats that as false.
            if ("1".equals(prop)) {
                CbsProperties.setRoProp("ro.cdma.sprint.hfa", "1");
            }
            CbsProperties.removePersistProp("persist.sprint.networkcode.download");
            UIHelper.showCIDCSuccess(this, mOkButtonListener);
            // With auto-finish, OK is pressed for the user after 3000 ms. Otherwise the user must
            // press it.
            if (mTask.isAutoFinish()) {
                mOkButtonListener.startTimer();
            }
            break;
        case ERROR:
            UIHelper.showCIDCError(this, state.getErrorNumber(), mOkButtonListener);
            if (mTask.isAutoFinish()) {
                mOkButtonListener.startTimer();
            }
            break;
        case CANCELLED:
            UIHelper.showCIDCCancel(this, mOkButtonListener);
            if (mTask.isAutoFinish()) {
                mOkButtonListener.startTimer();
            }
            break;
        // Any other session state throws, so each new state needs its own case.
        default:
            throw new RuntimeException("unsupported type "  + state.getSessionState());
        }
    }
}
