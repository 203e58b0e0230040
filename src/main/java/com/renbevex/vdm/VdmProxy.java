/*
 * Connects the Java side of the device management engine to the native vdmengine library. The
 * static initializer loads the library and calls initIDs once per class load, and the constructor
 * builds the MMI, PL, tree and communication helpers before native _create sets up the engine on
 * the given thread. Trigger, control and log-level calls go straight to native methods. Each
 * register* method stores its handler in a field and also passes it to a native registration call.
 * Methods such as cpNotify, crypt, dlRetryNotify and cmpDLResumeUrl forward to those stored
 * handlers, so each handler must be registered before its forwarding method runs.
 */
package com.renbevex.vdm;

import android.content.Context;

import com.renbevex.android.PLLogger;
import com.renbevex.android.RbException.VdmError;
import com.renbevex.vdm.comm.CommFactory;
import com.renbevex.vdm.comm.VdmComm;
import com.renbevex.vdm.comm.VdmCommException;

import java.nio.ByteBuffer;
import java.util.Vector;

/**
 * This class is an internal class and should not be accessed directly.
 */
class VdmProxy {
    private MmiProxy _mmiProxy;
    private PLProxy _plProxy;
    private VdmComm _comm;
    /**
     * This field and the four after it are set only by the matching register* method, so until
     * then the forwarding method that reads them throws NullPointerException.
     */
    private CpObserver _cpObserver;
    private DownloadRetryHandler _dlRetryHandler;
    private ConnectionRetryHandler _connRetryHandler;
    private CryptHandler _cryptHandler;
    private DLResumeCmpUrlHandler _dlResumeCmpUrlHandler;
    private VdmTreeProxy _treeProxy;
    
    /**
     * Keeps each MultiGenericAlerts passed to triggerMultiGenericAlertSession, and an entry's
     * position is the index later looked up by getMultiGenericAlerts; nothing in this class
     * removes entries, so a stored index stays valid.
     */
    private Vector<MultiGenericAlerts> multiGenericAlertVector = new Vector<MultiGenericAlerts>();

    VdmProxy(Context context, MmiFactory mmiFactory, PLFactory plFactory,
    		PLLogger plLogger, CommFactory commFactory, VdmThread vdmThread) throws VdmException {
        _mmiProxy = new MmiProxy(mmiFactory);
        _plProxy = new PLProxy(context, plFactory, plLogger);
        // Comes from the same getInstance() call that VdmTree uses.
        _treeProxy = VdmTreeProxy.getInstance();
        try {
        	// A communication setup failure is rethrown as VdmException with the same numeric
        	// error, mapped through VdmError.fromInt.
        	_comm = new VdmComm(commFactory);
		} catch (VdmCommException e) {
			throw new VdmException(VdmError.fromInt(e.vdmCommError.val));
		}
        // The native engine is created only after every Java helper exists, and any non-zero
        // return aborts construction with that code.
        int errorCode = _create(vdmThread);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }
    
    /**
     * Releases the tree proxy before the native engine, then the PL and MMI proxies, and the
     * communication layer last.
     */
    protected void destroy() {
    	_treeProxy.destroy();
    	_destroy();
    	_plProxy.destroy();
    	_mmiProxy.destroy();
    	if (_comm != null) _comm.destroy();
    }
    
    private static native void initIDs();
    static {
        // Runs once at class initialization. A load failure is logged and rethrown, leaving the
        // class unusable. initIDs is native, so it can only run after loadLibrary succeeds.
        try {
            VdmLog.i("JNI", "Trying to load libvdmengine.so");
            System.loadLibrary("vdmengine");
        } catch (UnsatisfiedLinkError uel) { 
            VdmLog.e("JNI", "ERROR: Could not load libvdmengine.so");
            throw uel;
        }
        initIDs();
    }

    /**
     * Writes two log lines: the message, then either the initiator id or the literal NULL, so a
     * null initiator never reaches getId().
     */
    private void logInitiator(String message, SessionInitiator initiator) {
    	VdmLog.i("vDM", message + " - initiator is: ");
    	if (initiator == null) {
    		VdmLog.i("vDM","NULL");
    	}
    	else {
    		VdmLog.i("vDM", initiator.getId());
    	}
    }
    
    /**
     * Set connection timeout in seconds
     * @param timeOutInSeconds timeout in seconds.
     */
    public void setConnectionTimeout(int timeOutInSeconds) {
    	_comm.setConnectionTimeout(timeOutInSeconds);
    }
    
    protected void notifyNIAMsgHandler(NIAMsgHandler niaMsgHandler, int uiMode,
			short dmVersion, byte[] vendorSpecificData, SessionInitiator initiator) throws VdmException {
    	logInitiator("NIA Msg: notify", initiator);
        // The raw int mode from the caller is converted to the UIMode enum before the handler sees
        // it.
        niaMsgHandler.notify(NIAMsgHandler.UIMode.fromInt(uiMode),
				dmVersion, vendorSpecificData, initiator);
    }
    
    protected int getAddrType(BootMsgHandler bootMsgHandler, final String address) throws VdmException {
        return bootMsgHandler.getAddrType(address);
    }

    protected int getNss(BootMsgHandler bootMsgHandler, byte[] nss) throws VdmException {
        return bootMsgHandler.getNss(nss);
    }
    
    protected void getPin(BootMsgHandler bootMsgHandler) throws VdmException {
    	bootMsgHandler.getPin();
    }
    
    protected void cpNotify(String dmAccAppId, String updatedNodeUri,
            boolean isNodeRemoved) throws VdmException {
        _cpObserver.notify(dmAccAppId, updatedNodeUri, isNodeRemoved);
    }
    
    protected int dlRetryNotify(String dlUrl, int curRetryCount, int totalRetryCount) {
        return _dlRetryHandler.onDownloadRetry(dlUrl, curRetryCount, totalRetryCount);
    }
    
    protected boolean connectionRetryNotify(int sessionType, int transportError, int curRetryCount) {
    	// The int session type is mapped to the SessionType enum, and the handler's boolean is
    	// returned unchanged.
    	return _connRetryHandler.onConnectionRetry(
    			SessionStateObserver.SessionType.fromInt(sessionType), transportError, curRetryCount);
    }
        
    /**
     * Runs the registered CryptHandler and reports through out-parameters: returns 0 and sets
     * outputLen[0] to the result size on success, or ALERT_MISSING_DATA's value with length 0 when
     * the handler returns null. For example, a 16-byte result sets outputLen[0] to 16 and
     * overwrites only the first 16 bytes of output.
     */
    private int crypt(boolean isEncrypt, byte[] input, byte[] output, int[] outputLen, boolean isLast) {
    	int retVal = 0;
    	// Reset first so that a null result leaves the reported length at 0.
    	outputLen[0] = 0;
    	byte[] tmpOutput = isEncrypt ? _cryptHandler.encrypt(input, isLast) : _cryptHandler.decrypt(input, isLast);
    	if (tmpOutput != null) {
    		outputLen[0] = tmpOutput.length;
    		// A result longer than output throws BufferOverflowException after outputLen[0] has
    		// already been set.
    		ByteBuffer.wrap(output).put(tmpOutput);
    	} else {
    		retVal = VdmError.ALERT_MISSING_DATA.val;
    	}
    	return retVal;
    }
    
    protected int encrypt(byte[] input, byte[] output, int[] outputLen, boolean isLast) {
    	return crypt(true, input, output, outputLen, isLast);
    }
    
    protected int decrypt(byte[] input, byte[] output, int[] outputLen, boolean isLast) {
    	return crypt(false, input, output, outputLen, isLast);
    }

    /**
     * Uses vectorIndex[0] to pick the stored entry, copies its correlator bytes (platform default
     * charset) into the start of sessionId, and returns its alert arrays. An out-of-range index
     * throws ArrayIndexOutOfBoundsException, and a sessionId that is too short throws
     * BufferOverflowException.
     */
    protected MultiGenericAlerts.GenericAlert[][] getMultiGenericAlerts(int[] vectorIndex, byte[] sessionId) {
    	String correlator = multiGenericAlertVector.get(vectorIndex[0]).correlator;
		ByteBuffer.wrap(sessionId).put(correlator.getBytes());
		return multiGenericAlertVector.get(vectorIndex[0]).genericAlerts;
    }
    
    public void triggerMultiGenericAlertSession(String dmAccountId, final SessionInitiator initiator, MultiGenericAlerts multiGenericAlerts) throws VdmException {
    	int[] vecIndex = new int[1];
    	// The index is the size before insertion, so the add appends. With two stored entries, the
    	// new one goes to index 2 and vecIndex[0] is 2, which the one-element array carries to the
    	// native trigger.
    	vecIndex[0] = multiGenericAlertVector.size();
    	multiGenericAlertVector.add(vecIndex[0], multiGenericAlerts);
    	__triggerMultiGenericAlertSession(dmAccountId, initiator, vecIndex);
    }
    
    public void setSessionEnableMode(final int mode) throws VdmException {
    	// A non-zero native result becomes a VdmException, so 0 means the mode was accepted.
    	int error = _setSessionEnableMode(mode);
    	if (error != 0) {
    		throw new VdmException(VdmError.fromInt(error));
    	}
    }
    
    protected native String getVersion();
    protected native int _create(Thread vdmThread);
    protected native void _destroy();
    protected native int start();
    public native void stop();
    protected native int run();
    protected native boolean isIdle();
    protected native String getCurrentAccount();
    public native void pauseSession();
    public native void resumeSession();
    public native void notifyNIASessionProceed() throws VdmException;
    public native void notifyDLSessionProceed() throws VdmException;
    protected native int cancelSession();
    protected native void cancelActiveSession(int type) throws VdmException;
	protected native void clearAllSessions() throws VdmException;
	protected native int _setSessionEnableMode(int mode);
	public native int getSessionEnableMode();
	public native void registerCP();
    private native void registerDownloadRetry(DownloadRetryHandler dlRetryHandler);
    private native void registerConnectionRetryNotify(ConnectionRetryHandler connRetryHandler);
    private native void registerCrypt(CryptHandler cryptHandler);
    private native void registerDLResumeCmpUrl(DLResumeCmpUrlHandler dlResumeCmpUrlHandler);
    protected native void __triggerMultiGenericAlertSession(String dmAccountId, final SessionInitiator initiator, int[] vecIndex) throws VdmException;
    public native void removeAllTriggers();
    public native void removeAllNIAsFromPs() throws VdmException;
	public native void notifyUserPinSet(String userPin, boolean isMacCalculated);

    protected native void triggerDMSession(String dmAccountId, final String serverAlertMsg, byte[] workspaceId, int workspaceIdSz, final SessionInitiator initiator) 
            throws VdmException;
    protected native void triggerPsNIADmSession(final SessionInitiator initiator, final NIAMsgHandler niaRespHandler)
            throws VdmException;
    protected native void triggerNIADmSession(byte[] NIABuffer, int NIABSz,
    		final SessionInitiator initiator, final NIAMsgHandler niaRespHandler)
            throws VdmException;
    protected native void triggerBootstrapSession(String serverId, int authMode, int bootstrapType, final String address,
            byte[] bootstrapMessage, int bootstrapMessageSz, final BootMsgHandler bootMsgHandler, 
            final SessionInitiator initiator)
            throws VdmException;
    protected native void triggerReportSession(String dmAccountId, int type, String reportDataBlobUri, 
            String serverUri, String serverCredentials, final SessionInitiator initiator)
    		throws VdmException;
	protected native void triggerAbortReportSession(String dmAccountId, String dmSessionInitiatorId, final SessionInitiator initiator)
			throws VdmException;
    /**
     * Set the default log level for all components.
     */
    public native void setDefaultLogLevel(int logLevel);
    
    public native void setComponentLogLevel(int compId, int logLevel);

    public void registerCPObserver(final CpObserver cpObserver) {
        // registerCP takes no argument, so cpNotify can reach the observer only through this
        // field.
        _cpObserver = cpObserver;
        registerCP();
    }

    public void registerDownloadRetryHandler(final DownloadRetryHandler dlRetryHandler) {
        // Stored for dlRetryNotify, whose int result is the handler's own return value.
        _dlRetryHandler = dlRetryHandler;
        registerDownloadRetry(dlRetryHandler);
    }

    public void registerConnectionRetryHandler(final ConnectionRetryHandler connRetryHandler) {
        _connRetryHandler = connRetryHandler;
        registerConnectionRetryNotify(connRetryHandler);
    }

    public void registerCryptHandler(final CryptHandler cryptHandler) {
    	// Must be set before encrypt or decrypt runs, since crypt calls this handler without a
    	// null check.
    	_cryptHandler = cryptHandler;
    	registerCrypt(cryptHandler);
    }

    public void registerDLResumeCmpUrlHandler(final DLResumeCmpUrlHandler dlResumeCmpUrlHandler) {
    	_dlResumeCmpUrlHandler = dlResumeCmpUrlHandler;
    	registerDLResumeCmpUrl(dlResumeCmpUrlHandler);
    }

    public boolean cmpDLResumeUrl(String oldUrl, String newUrl) {
    	 // Returns the registered handler's verdict on whether newUrl matches oldUrl.
    	 return _dlResumeCmpUrlHandler.isSameUrl(oldUrl, newUrl);
    }
    
    protected  VdmTreeProxy getTreeProxy(){
    	// Returns the proxy obtained during construction, which is still returned after destroy.
    	return _treeProxy;
    }
}
