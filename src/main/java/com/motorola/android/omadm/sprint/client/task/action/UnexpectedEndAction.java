/*
 * Ends a task abnormally: execute first runs the optional DisableUIAction and then always throws,
 * wrapping the exception that setException logged and stored.
 */
package com.motorola.android.omadm.sprint.client.task.action;

import android.content.Context;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class UnexpectedEndAction extends AbstractAction {
    private static final String TAG = Utils.getShortClassName(UnexpectedEndAction.class);
    private DisableUIAction mDisableUIAction;
    private Exception mException;
    
    public UnexpectedEndAction(Context context, DisableUIAction disableUIAction) {
        super(context);
        mDisableUIAction = disableUIAction;
    }

    @Override
    public void execute() {
        if (mDisableUIAction != null) {
            mDisableUIAction.execute();
        }
        // Thrown even if setException was never called, in which case the wrapped cause is null.
        throw new RuntimeException(mException);
    }

    public void setException(Exception e) {
        LogExt.logEnterMethod(TAG);
        LogExt.e(TAG, "receive an unexpected exception", e);
        mException = e;
    }
}
