package com.renbevex.vdm;

/**
 * Engine configuration; each setter hands its value to the engine.
 */
public class VdmConfig {

    /** How the engine verifies a server notification; the engine takes the ordinal. */
    public enum NotifVerificationMode {
        DISABLED
    }

    /** A DM account setting the engine reports on. */
    static class DmAccConfiguration {
    }

    private ConfigProxy _proxy = new ConfigProxy();

    public void setMaxMsgSize(int size) throws VdmException {
        _proxy.setMaxMsgSize(size);
    }

    public void setMaxObjSize(int size) throws VdmException {
        _proxy.setMaxObjSize(size);
    }

    public void setEncodeWBXMLMsg(boolean val) throws VdmException {
        _proxy.setEncodeWBXMLMsg(val);
    }

    public void setAllowChallengeWithPkg1(boolean val) throws VdmException {
        _proxy.setAllowChallengeWithPkg1(val);
    }

    public void setDMAccSingle(boolean val) throws VdmException {
        _proxy.setDMAccSingle(val);
    }

    public boolean setNotificationVerificationMode(NotifVerificationMode mode)
            throws VdmException {
        return _proxy.setNotificationVerificationMode(mode.ordinal());
    }

    public void setMaxNetRetries(int retries) throws VdmException {
        _proxy.setMaxNetRetries(retries);
    }

    public void setDmProxy(String proxy) throws VdmException {
        _proxy.setDmProxy(proxy);
    }

    public void setDmUserAgentName(String name) throws VdmException {
        _proxy.setDmUserAgentName(name);
    }
}
