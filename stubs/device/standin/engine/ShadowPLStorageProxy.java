/*
 * Stand-in for the PLStorageProxy part of libvdmengine.so (the DM engine's native library): a
 * Robolectric shadow that records the storage proxy the engine reads the tree through.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.renbevex.vdm.PLStorageProxy", isInAndroidSdk = false)
public class ShadowPLStorageProxy {

    @RealObject
    private Object mRealStorageProxy;

    @Implementation
    protected void initInstance() {
        VdmLibrary.sStorageProxy = mRealStorageProxy;
    }
}
