/*
 * Stand-in for the SessionStateNotifier part of libvdmengine.so (the DM engine's native library):
 * a Robolectric shadow that records the notifier the engine reports session states to.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.renbevex.vdm.SessionStateNotifier", isInAndroidSdk = false)
public class ShadowSessionStateNotifier {

    @RealObject
    private Object mRealNotifier;

    @Implementation
    protected void initInstance() {
        VdmLibrary.sNotifier = mRealNotifier;
    }
}
