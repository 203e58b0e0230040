package com.renbevex.vdm;

/**
 * Every accessor is native. JNI binds them by name and signature, so renaming a method or changing
 * a parameter type breaks the call with UnsatisfiedLinkError.
 */
class ConfigProxy {
    public native String getDlProxy();
    public native String getDmProxy();
    public native boolean getB64EncodeBinDataOverWBXML();
    public native boolean getAllowBootstrapOverwriteAccount();
    public native boolean getSwapCpPeers();
    public native boolean getEncodeWBXMLMsg();
    public native boolean getAbortIfClientCommandFailed();
    public native boolean get202statusCodeNotSupportedByServer();
    public native boolean getSessionIDAsDec();
    public native boolean getInstallNotifySuccessOnly();
    public native boolean getAllowChallengeWithPkg1();
    public native boolean getIsServerNoncePerMessage();
    public native boolean getIsClientNoncePerMessage();
    public native boolean getIfRangeInsteadOfIfMatch();
    public native boolean getDDCaseSensitive();
    public native boolean getDDVersionCheck();
    public native boolean getTndsEnabled();
    public native boolean getIsOMADLAbsoluteURL();
    public native boolean getDMAccSingle();
    /**
     * This getter takes a VdmConfig.DmAccConfiguration object, while the setter below takes an int
     * code plus a boolean.
     */
    public native int getDmAccConfiguration(VdmConfig.DmAccConfiguration cfg);
    public native int getNotificationVerificationMode();
    public native int getMaxMsgSize();
    public native int getMaxObjSize();
    public native int getMaxNetRetries();
    public native String getDmUserAgentName();
    public native String getDlUserAgentName();


    /**
     * Setters declare VdmException so the native side can reject a value.
     * set202statusCodeNotSupportedByServer declares none, so callers get no checked exception from
     * it.
     */
    public native void setAbortIfClientCommandFailed(boolean val) throws VdmException;
    public native void setMaxMsgSize(int size) throws VdmException;
    public native void setMaxObjSize(int size) throws VdmException;
    public native void setMaxNetRetries(int retries) throws VdmException;
    public native void setB64EncodeBinDataOverWBXML(boolean val) throws VdmException;
    public native void setAllowBootstrapOverwriteAccount(boolean val) throws VdmException;
    public native void setDmProxy(String val) throws VdmException;
    public native void setDlProxy(String val) throws VdmException;
    public native void set202statusCodeNotSupportedByServer(boolean val);
    public native void setSwapCpPeers(boolean val) throws VdmException;
    public native void setEncodeWBXMLMsg(boolean val) throws VdmException;
    public native void setSessionIDAsDec(boolean val) throws VdmException;
    public native void setInstallNotifySuccessOnly(boolean val) throws VdmException;
    public native void setAllowChallengeWithPkg1(boolean val) throws VdmException;
    public native void setIsClientNoncePerMessage(boolean val) throws VdmException;
    public native void setIsServerNoncePerMessage(boolean val) throws VdmException;
    public native void setIfRangeInsteadOfIfMatch(boolean val) throws VdmException;
    public native void setDDCaseSensitive(boolean val) throws VdmException;
    public native void setDDVersionCheck(boolean val) throws VdmException;
    public native void setTndsEnabled(boolean val) throws VdmException;
    public native void setIsOMADLAbsoluteURL(boolean val) throws VdmException;
    public native void setDMAccSingle(boolean val) throws VdmException;
    /**
     * The following setters have no matching getter in this class. setIgnoreMissingETag takes no
     * value at all.
     */
    public native void setIgnoreMissingETag() throws VdmException;
    public native void setIsDMAccNameOptional(boolean val) throws VdmException;
    public native void setDlUserAgentName(String name) throws VdmException;
    public native void setDmUserAgentName(String name) throws VdmException;
    /**
     * This setter both returns a boolean and may throw.
     */
    public native boolean setNotificationVerificationMode(int mode) throws VdmException;
    public native void setIsUsingWedmServer(boolean isUsingWedmServer, String wapid) throws VdmException;

    /**
     * Set the various authentication details that need to be given to configuration
     *
     * @param authType : schema type
     * @param name : user name
     * @param password : password
     * @throws VdmException : exception occured
     */
    public native void setDmHttpAuthentication(int authType, String name, String password) throws VdmException;

    /**
     * Set the various authentication details that need to be given to configuration
     *
     * @param authType : schema type
     * @param name : user name
     * @param password : password
     * @throws VdmException : exception occured
     */
    public native void setDlHttpAuthentication(int authType, String name, String password) throws VdmException;

    /**
     * Set the various authentication details that need to be given to configuration
     *
     * @param authType : schema type
     * @param name : user name
     * @param password : password
     * @throws VdmException : exception occured
     */
    public native void setDmProxyAuthentication(int authType, String name, String password) throws VdmException;

    /**
     * Set the various authentication details that need to be given to configuration
     *
     * @param authType : schema type
     * @param name : user name
     * @param password : password
     * @throws VdmException : exception occured
     */
    public native void setDlProxyAuthentication(int authType, String name, String password) throws VdmException;



    public native void setDmAccConfiguration(int cfg, String notNeeded, boolean value) throws VdmException;

    /**
     * Generic setters keyed by string. setValue addresses a tree URI and reports its result as a
     * boolean.
     */
    public native void setIBool(String cfg, boolean val) throws VdmException;
    public native boolean setValue(String uri, String val) throws VdmException;
}
