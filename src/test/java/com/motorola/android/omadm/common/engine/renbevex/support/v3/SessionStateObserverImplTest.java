package com.motorola.android.omadm.common.engine.renbevex.support.v3;

import static org.junit.Assert.assertEquals;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.common.client.engine.SessionListener;
import com.renbevex.android.RbException.VdmError;
import com.renbevex.vdm.SessionStateObserver.SessionState;
import com.renbevex.vdm.SessionStateObserver.SessionType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionStateObserverImplTest {

    private DmSessionState mState;

    @Test
    public void mapsEngineStatesToSessionStates() {
        SessionStateObserverImpl observer = new SessionStateObserverImpl();
        observer.registerSessionListener(new SessionListener() {
            public void onStateChange(DmSessionState state, int code, String msg) {
                mState = state;
            }
        });

        assertEquals(DmSessionState.SUCCESSFUL, notify(observer, SessionState.COMPLETE, 0));
        assertEquals(DmSessionState.ERROR,
                notify(observer, SessionState.COMPLETE, VdmError.AUTHENTICATION.val));
        assertEquals(DmSessionState.CANCELLED,
                notify(observer, SessionState.ABORTED, VdmError.CANCEL.val));
    }

    private DmSessionState notify(SessionStateObserverImpl observer, SessionState state,
            int error) {
        observer.notify(SessionType.DM, state, error, new SessionInitiatorImpl("t1_cidc"));
        return mState;
    }
}
