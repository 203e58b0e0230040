/*
 * Stand-in for the VdmProxy part of libvdmengine.so (the DM engine's native library): a
 * Robolectric shadow routing VdmProxy's native methods to VdmLibrary.
 */
package standin.engine;

import com.renbevex.vdm.NIAMsgHandler;
import com.renbevex.vdm.SessionInitiator;
import com.renbevex.vdm.VdmException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Each shadowed method forwards to VdmLibrary, which keeps the engine's state in static fields;
 * triggerDMSession passes on only the alert message and the initiator, and drops the account and
 * workspace arguments.
 */
@Implements(className = "com.renbevex.vdm.VdmProxy", isInAndroidSdk = false)
public class ShadowVdmProxy {

    @RealObject
    private Object mRealProxy;

    @Implementation
    protected int _create(final Thread vdmThread) {
        return VdmLibrary.create(mRealProxy, vdmThread);
    }

    @Implementation
    protected int start() {
        return VdmLibrary.start();
    }

    @Implementation
    protected void stop() {
        VdmLibrary.stop();
    }

    @Implementation
    protected int run() {
        return VdmLibrary.run();
    }

    @Implementation
    protected int cancelSession() {
        return VdmLibrary.cancel();
    }

    @Implementation
    protected void notifyNIASessionProceed() throws VdmException {
        VdmLibrary.proceed();
    }

    @Implementation
    protected void triggerDMSession(final String dmAccountId, final String serverAlertMsg,
            final byte[] workspaceId, final int workspaceIdSz, final SessionInitiator initiator)
            throws VdmException {
        VdmLibrary.triggerDMSession(serverAlertMsg, initiator);
    }

    @Implementation
    protected void triggerNIADmSession(final byte[] niaBuffer, final int niaBSz,
            final SessionInitiator initiator, final NIAMsgHandler niaRespHandler)
            throws VdmException {
        VdmLibrary.triggerNIADmSession(niaBuffer, niaBSz, initiator, niaRespHandler);
    }

    @Implementation
    protected void setDefaultLogLevel(final int logLevel) {
        VdmLibrary.sLogLevel = logLevel;
    }
}
