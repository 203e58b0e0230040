/*
 * Stand-in for the ConfigProxy part of libvdmengine.so (the DM engine's native library): a
 * Robolectric shadow that keeps the config values the app sets in VdmLibrary.sConfig.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each setter only records its argument in the shared VdmLibrary.sConfig map, which VdmLibrary
 * later reads for MaxObjSize and DmProxy; setNotificationVerificationMode always returns true.
 */
@Implements(className = "com.renbevex.vdm.ConfigProxy", isInAndroidSdk = false)
public class ShadowConfigProxy {

    @Implementation
    protected void setMaxMsgSize(final int size) {
        VdmLibrary.sConfig.put("MaxMsgSize", size);
    }

    @Implementation
    protected void setMaxObjSize(final int size) {
        VdmLibrary.sConfig.put("MaxObjSize", size);
    }

    @Implementation
    protected void setEncodeWBXMLMsg(final boolean val) {
        VdmLibrary.sConfig.put("EncodeWBXMLMsg", val);
    }

    @Implementation
    protected void setAllowChallengeWithPkg1(final boolean val) {
        VdmLibrary.sConfig.put("AllowChallengeWithPkg1", val);
    }

    @Implementation
    protected void setDMAccSingle(final boolean val) {
        VdmLibrary.sConfig.put("DMAccSingle", val);
    }

    @Implementation
    protected boolean setNotificationVerificationMode(final int mode) {
        VdmLibrary.sConfig.put("NotificationVerificationMode", mode);
        return true;
    }

    @Implementation
    protected void setMaxNetRetries(final int retries) {
        VdmLibrary.sConfig.put("MaxNetRetries", retries);
    }

    @Implementation
    protected void setDmProxy(final String val) {
        VdmLibrary.sConfig.put("DmProxy", val);
    }

    @Implementation
    protected void setDmUserAgentName(final String name) {
        VdmLibrary.sConfig.put("DmUserAgentName", name);
    }
}
