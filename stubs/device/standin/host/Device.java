/*
 * Stand-in for the device around the app: its network and system properties, the other apps the
 * app talks to (the data service, the radio reset service, the DM server behind the engine), the
 * ways a job reaches the app (an intent to a service or an activity, a broadcast, first boot, the
 * DM server's WAP push) and the report of what the device holds after a run. The start command
 * and the tests both use it.
 */
package standin.host;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import standin.dataservice.DataServiceStandIn;
import standin.radio.RadioResetService;
import standin.server.DmServer;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    public static final String RESET_RADIO = "com.motorola.android.sprintomadm.RESET_RADIO";

    private static final List<String> UI_MODES =
            Arrays.asList("not_specified", "background", "informative", "user_interaction");
    private static final String[] PARTITIONS = {
        "/persist/omadm", "/persist/prop", "/pds/public/hiddenmenu/data",
    };

    private Device() {
    }

    /** wifi, lte, ehrpd, mobile (another mobile type), none or airplane. */
    public static void network(final String kind) {
        final Application app = RuntimeEnvironment.getApplication();
        final ConnectivityManager cm =
                (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        final ShadowConnectivityManager shadow = shadowOf(cm);
        final boolean wifi = "wifi".equals(kind);
        final int subtype = "lte".equals(kind) ? TelephonyManager.NETWORK_TYPE_LTE
                : "ehrpd".equals(kind) ? TelephonyManager.NETWORK_TYPE_EHRPD
                : TelephonyManager.NETWORK_TYPE_1xRTT;
        final boolean mobile = !wifi && !"none".equals(kind) && !"airplane".equals(kind);
        final NetworkInfo wifiInfo = info(ConnectivityManager.TYPE_WIFI, 0, wifi);
        final NetworkInfo mobileInfo = info(ConnectivityManager.TYPE_MOBILE, subtype, mobile);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
        shadow.setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
        final TelephonyManager tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(mobile ? subtype : TelephonyManager.NETWORK_TYPE_UNKNOWN);
        // A phone with one SIM: its data subscription is this telephony manager's.
        shadowOf(tm).setTelephonyManagerForSubscriptionId(
                SubscriptionManager.getDefaultDataSubscriptionId(), tm);
        // The user's mobile data setting, on as a new phone has it.
        tm.setDataEnabled(true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON,
                "airplane".equals(kind) ? 1 : 0);
        // The phone's service state, sticky as the platform sends it, so a receiver registered
        // later (the first-boot screen's) gets it too.
        app.sendStickyBroadcast(new Intent("android.intent.action.SERVICE_STATE").putExtra("state",
                "airplane".equals(kind) ? ServiceState.STATE_POWER_OFF
                : "none".equals(kind) ? ServiceState.STATE_OUT_OF_SERVICE
                : ServiceState.STATE_IN_SERVICE));
    }

    private static NetworkInfo info(final int type, final int subtype, final boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, subtype, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /** The device's own partitions that the app keeps files in, empty as on a new device. */
    public static void partitions() {
        for (final String dir : PARTITIONS) {
            final File folder = new File(dir);
            folder.mkdirs();
            final File[] files = folder.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                files[i].delete();
            }
        }
    }

    public static void properties(final Map<String, String> properties) {
        for (final Map.Entry<String, String> property : properties.entrySet()) {
            ShadowSystemProperties.override(property.getKey(), property.getValue());
        }
    }

    /** The host, with the other apps' services the device has. */
    public static Host host(final PrintStream out) {
        final Host host = new Host(out);
        host.addOtherAppService(RESET_RADIO, RadioResetService.class);
        // The DM server's lines show a session still going on the engine's thread.
        host.watch(() -> DmServer.current() == null ? 0 : DmServer.current().log().size());
        return host;
    }

    /**
     * Starts a job the way the device would: "service:ACTION", "activity:ACTION",
     * "broadcast:ACTION", "boot" (the first-boot HOME screen) or "nia:SERVERID:UIMODE:SESSIONID"
     * (the DM server's WAP push; UIMODE not_specified, background, informative or
     * user_interaction).
     */
    public static void trigger(final String job) {
        final Application app = RuntimeEnvironment.getApplication();
        final String kind = job.substring(0, job.indexOf(':') < 0 ? job.length() : job.indexOf(':'));
        final String action = job.substring(Math.min(job.length(), kind.length() + 1));
        switch (kind) {
            case "service":
                app.startService(new Intent(action));
                break;
            case "activity":
                app.startActivity(new Intent(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "broadcast":
                app.sendBroadcast(new Intent(action));
                break;
            case "boot":
                app.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "nia":
                final String[] nia = action.split(":");
                wapPush(nia(nia[0], UI_MODES.indexOf(nia[1]), Integer.parseInt(nia[2])));
                break;
            default:
                throw new IllegalArgumentException("unknown job " + job);
        }
    }

    /** Delivers a DM notification as the device's SMS stack does: a WAP push broadcast. */
    public static void wapPush(final byte[] data) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.provider.Telephony.WAP_PUSH_RECEIVED")
                        .putExtra("appId", "x-wap-application:syncml.dm").putExtra("data", data));
    }

    /**
     * An OMA-DM notification (package 0) as the DM server sends it: the digest
     * H(B64(H(server id:password)):nonce:B64(H(trigger))) with an empty password and nonce, then
     * the trigger: version 1.2 (10 bits), UI mode (2), initiator server (1), 27 reserved bits,
     * session id (16), server id length (8) and the server id.
     */
    public static byte[] nia(final String serverId, final int uiMode, final int sessionId) {
        final byte[] id = serverId.getBytes(StandardCharsets.UTF_8);
        final byte[] trigger = new byte[8 + id.length];
        trigger[0] = (byte) (12 >> 2);
        trigger[1] = (byte) (((12 & 3) << 6) | (uiMode << 4) | 0x08);
        trigger[5] = (byte) (sessionId >> 8);
        trigger[6] = (byte) sessionId;
        trigger[7] = (byte) id.length;
        System.arraycopy(id, 0, trigger, 8, id.length);
        final byte[] digest = md5((b64(md5((serverId + ":").getBytes(StandardCharsets.UTF_8)))
                + "::" + b64(md5(trigger))).getBytes(StandardCharsets.UTF_8));
        final byte[] nia = Arrays.copyOf(digest, digest.length + trigger.length);
        System.arraycopy(trigger, 0, nia, digest.length, trigger.length);
        return nia;
    }

    private static byte[] md5(final byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(final byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    /** Whether mobile data and Wi-Fi are switched on: "mobile data on, wifi off". */
    public static String radios() {
        final Application app = RuntimeEnvironment.getApplication();
        return "mobile data " + (((ConnectivityManager) app.getSystemService(
                Application.CONNECTIVITY_SERVICE)).getMobileDataEnabled() ? "on" : "off")
                + ", wifi " + (((WifiManager) app.getSystemService(Application.WIFI_SERVICE))
                .isWifiEnabled() ? "on" : "off");
    }

    /**
     * Prints the radios (mobile data and Wi-Fi switched on or off), the data service's values, its
     * overlay store and the commands the app recorded.
     */
    public static void report(final PrintStream out) {
        out.println("== radios ==");
        out.println("  " + radios());
        out.println("== data service ==");
        for (final Map.Entry<String, String> node : DataServiceStandIn.dump().entrySet()) {
            out.println("  " + node.getKey() + " = " + node.getValue());
        }
        out.println("== overlay ==");
        for (final Map.Entry<String, String> node : DataServiceStandIn.overlay().entrySet()) {
            out.println("  " + node.getKey() + " = " + node.getValue());
        }
        out.println("== recorded commands ==");
        final File db = RuntimeEnvironment.getApplication().getDatabasePath("OMADMClient.db");
        if (!db.exists()) {
            return;
        }
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
                Cursor cursor = database.rawQuery(
                        "SELECT RelatedSessionId, Data FROM Command ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                out.println("  " + cursor.getString(0) + " " + cursor.getString(1));
            }
        }
    }
}
