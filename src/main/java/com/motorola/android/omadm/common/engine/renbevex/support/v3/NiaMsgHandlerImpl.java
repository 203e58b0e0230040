/*
 * Answers a network-initiated session notification by telling the VdmEngine to proceed, whatever
 * the UI mode, version or vendor data. EngineImpl passes a new instance with each
 * network-initiated trigger.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3;

import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.renbevex.vdm.NIAMsgHandler;
import com.renbevex.vdm.SessionInitiator;
import com.renbevex.vdm.VdmEngine;
import com.renbevex.vdm.VdmException;

public class NiaMsgHandlerImpl implements NIAMsgHandler {

	private VdmEngine mVdmEngine = null;

	public NiaMsgHandlerImpl(VdmEngine vdmEngine) {
		ArgumentUtils.checkForNull(vdmEngine);

		mVdmEngine = vdmEngine;
	}

	public void notify(UIMode uiMode, short dmVersion, byte[] vendorSpecificData,
			SessionInitiator initiator) throws VdmException {
		mVdmEngine.notifyNIASessionProceed();
	}
}
