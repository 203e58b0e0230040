/*
 * Stand-in for the device's overlay store (part of the data service, another app), behind the
 * app's OverlayDataProviderAdapter: a content provider (authority omadm.overlay) whose only call
 * is replace, which keeps the value ("type", "value") for the node URI given as the argument.
 */
package standin.dataservice;

import android.os.Bundle;

public class OverlayProvider extends DataServiceProvider {

    @Override
    public synchronized Bundle call(String method, String uri, Bundle extras) {
        if (!method.equals("replace")) {
            throw new IllegalArgumentException("unknown method " + method);
        }
        mNodes.put(uri, extras);
        Bundle answer = new Bundle();
        answer.putBoolean("result", true);
        return answer;
    }
}
