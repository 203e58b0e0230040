/*
 * Stand-in for a carrier phone's OTA APN ("enableFOTA"): the legacy network-feature calls that
 * Robolectric leaves open. On a mobile network the first request answers 1 (started) and brings
 * TYPE_MOBILE_FOTA up with the mobile network's subtype and extra info "otasn", announced by
 * CONNECTIVITY_ACTION; a request while it is up answers 0; stopping takes it down again.
 */
package standin.host;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;

import static org.robolectric.Shadows.shadowOf;

@Implements(ConnectivityManager.class)
public class ShadowFotaConnectivityManager extends ShadowConnectivityManager {
    /**
     * The platform's answers to a request: APN_ALREADY_ACTIVE, APN_REQUEST_STARTED,
     * APN_REQUEST_FAILED; a stop answers STOPPED.
     */
    private static final int ALREADY_ACTIVE = 0;
    private static final int STARTED = 1;
    private static final int FAILED = 3;
    private static final int STOPPED = 1;

    @Implementation
    protected synchronized int startUsingNetworkFeature(final int networkType,
            final String feature) {
        final NetworkInfo mobile = getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkType != ConnectivityManager.TYPE_MOBILE || !"enableFOTA".equals(feature)
                || mobile == null || !mobile.isConnected()) {
            return FAILED;
        }
        if (fotaUp()) {
            return ALREADY_ACTIVE;
        }
        final NetworkInfo fota = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE_FOTA, mobile.getSubtype(), true,
                NetworkInfo.State.CONNECTED);
        shadowOf(fota).setExtraInfo("otasn");
        fota(fota);
        return STARTED;
    }

    @Implementation
    protected synchronized int stopUsingNetworkFeature(final int networkType,
            final String feature) {
        if (networkType == ConnectivityManager.TYPE_MOBILE && "enableFOTA".equals(feature)
                && fotaUp()) {
            fota(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_MOBILE_FOTA, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        return STOPPED;
    }

    @Implementation
    protected boolean requestRouteToHostAddress(final int networkType, final InetAddress address) {
        return true;
    }

    private boolean fotaUp() {
        final NetworkInfo fota = getNetworkInfo(ConnectivityManager.TYPE_MOBILE_FOTA);
        return fota != null && fota.isConnected();
    }

    private void fota(final NetworkInfo info) {
        setNetworkInfo(ConnectivityManager.TYPE_MOBILE_FOTA, info);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                        .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
    }
}
