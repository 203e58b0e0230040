/*
 * Turns VdmEngine session callbacks into DmSessionState values and forwards them, with the error
 * code and initiator id, to one SessionListener. A private no-op listener fills the slot whenever
 * none is registered, so notify needs no null check. Registering replaces the previous listener
 * rather than adding another.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3;

import com.motorola.android.omadm.common.client.engine.DmSessionState;
import com.motorola.android.omadm.common.client.engine.SessionListener;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.renbevex.android.RbException;
import com.renbevex.vdm.SessionInitiator;
import com.renbevex.vdm.SessionStateObserver;

public class SessionStateObserverImpl implements SessionStateObserver {

	private SessionListener mStubListener = new StubSessionListener();
	private SessionListener mListener = mStubListener;

	public void notify(SessionType type, SessionState state, int error,
			SessionInitiator sessionInitiator) {
		ArgumentUtils.checkForNull(type);
		ArgumentUtils.checkForNull(state);
		ArgumentUtils.checkForNull(sessionInitiator);

		// Any state other than STARTED, ABORTED or COMPLETE maps to null, and the listener
		// receives that null.
		mListener.onStateChange(getDmSessionState(state, error), error, sessionInitiator.getId());

	}

	private class StubSessionListener implements SessionListener {
		public void onStateChange(DmSessionState dmSessionState,
				int errorCode, String id) {
		}
	}

	private DmSessionState getDmSessionState(SessionState sessionState,
			int errorCode) {
		DmSessionState dmSessionState = null;

		switch (sessionState) {
		case STARTED:
			dmSessionState = DmSessionState.STARTED;
			break;
		case ABORTED:
			// An abort with the CANCEL error value becomes CANCELLED, and any other error code
			// becomes ERROR.
			if (errorCode == RbException.VdmError.CANCEL.val) {
				dmSessionState = DmSessionState.CANCELLED;
			} else {
				dmSessionState = DmSessionState.ERROR;
			}
			break;
		case COMPLETE:
			// For example, error 0 gives SUCCESSFUL, while error 5 gives ERROR even though the
			// session completed.
			if (errorCode != 0) {
				dmSessionState = DmSessionState.ERROR;
			} else {
				dmSessionState = DmSessionState.SUCCESSFUL;
			}
			break;
		default:
			break;
		}

		return dmSessionState;
	}

	public void registerSessionListener(SessionListener sessionListener) {
		ArgumentUtils.checkForNull(sessionListener);

		mListener = sessionListener;
	}

	public void unregisterSessionListener() {
		// Restores the no-op stub, so later notifications are dropped.
		mListener = mStubListener;
	}
}
