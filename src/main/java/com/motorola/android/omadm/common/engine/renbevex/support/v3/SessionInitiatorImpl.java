/*
 * Carries a non-empty, caller-supplied session id into the VdmEngine so that state notifications
 * can report it back through getId().
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3;

import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.renbevex.vdm.SessionInitiator;

public class SessionInitiatorImpl implements SessionInitiator {

	private String mId = null;

	public SessionInitiatorImpl(String id) {
		ArgumentUtils.checkForContent(id);

		mId = id;
	}

	public String getId() {
		return mId;
	}
}
