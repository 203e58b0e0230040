/*
 * Stand-in for the VdmTreeProxy part of libvdmengine.so (the DM engine's native library): a
 * Robolectric shadow routing VdmTreeProxy's native methods to VdmLibrary (handler ids, node
 * properties, node deletion).
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(className = "com.renbevex.vdm.VdmTreeProxy", isInAndroidSdk = false)
public class ShadowVdmTreeProxy {

    @RealObject
    private Object mRealTreeProxy;

    /** A new tree proxy starts with no handlers. */
    @Implementation
    protected void initInstance() {
        VdmLibrary.clearHandlers();
        VdmLibrary.sTreeProxy = mRealTreeProxy;
    }

    @Implementation
    protected void terminate() {
        VdmLibrary.clearHandlers();
    }

    @Implementation
    protected String getProperty(final String nodeUri, final String prop) {
        return VdmLibrary.property(nodeUri, prop);
    }

    @Implementation
    protected int deleteNode(final String nodeUri) {
        return VdmLibrary.deleteNode(nodeUri);
    }

    @Implementation
    protected int _registerNodeIoHandler(final String nodeUri, final int id) {
        return VdmLibrary.register("io", nodeUri, id);
    }

    @Implementation
    protected int _registerExecute(final String nodeUri, final int id) {
        return VdmLibrary.register("exec", nodeUri, id);
    }

    @Implementation
    protected int _registerAdd(final String nodeUri, final int id) {
        return VdmLibrary.register("add", nodeUri, id);
    }

    @Implementation
    protected int _registerDelete(final String nodeUri, final int id) {
        return VdmLibrary.register("delete", nodeUri, id);
    }
}
