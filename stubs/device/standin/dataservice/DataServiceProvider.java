/*
 * Stand-in for the device's data service (another app), the store behind the app's
 * DataServiceAdapter and DataProviderAdapter: a content provider (authority omadm.dataservice)
 * holding the DM node values. Its ContentResolver.call methods take the node URI as the
 * argument and a value as the extras "type" and "value": get (answers the value, or null for a
 * missing node), replace, add, delete and execute (answer "result"), notifyOMADMStart and
 * notifyOMADMStop. The latter answers "results", one bundle of flags (this stand-in being the one
 * listener), raised by what changed since notifyOMADMStart as this table says:
 * <pre>
 * ./CDMA/PRL/Data replaced                         needResetRadio
 * any node replaced, added or deleted              needBroadcastUpdateMessage
 * ./Extension/RemoteLockEnable set "true"          needRemoteBlockData
 * Exec ./Extension/RTN|SCRTN|Clear|FDR|Reboot      needRTN|needSCRTN|needCLEAR|needFDR|needReboot
 * Exec ./Extension/RemoteRTN|RemoteReboot          needRemoteRTN|needRemoteReboot
 * Exec of another node: SUCCESS if the node is held, else FAILURE
 * </pre>
 */
package standin.dataservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class DataServiceProvider extends ContentProvider {

    private static final Map<String, String> EXEC_FLAGS = Map.of(
            "./Extension/RTN", "needRTN",
            "./Extension/SCRTN", "needSCRTN",
            "./Extension/Clear", "needCLEAR",
            "./Extension/FDR", "needFDR",
            "./Extension/Reboot", "needReboot",
            "./Extension/RemoteRTN", "needRemoteRTN",
            "./Extension/RemoteReboot", "needRemoteReboot");

    /** node URI -> "type" (a ValueType name) and "value" (bytes) */
    final Map<String, Bundle> mNodes = new TreeMap<String, Bundle>();

    /** flags raised since notifyOMADMStart */
    private final Set<String> mFlags = new HashSet<String>();

    @Override
    public synchronized Bundle call(String method, String uri, Bundle extras) {
        Bundle answer = new Bundle();
        boolean result;
        switch (method) {
            case "get":
                return mNodes.get(uri);
            case "replace":
                result = mNodes.containsKey(uri);
                if (result) {
                    store(uri, extras);
                    if (uri.equals("./CDMA/PRL/Data")) {
                        mFlags.add("needResetRadio");
                    }
                }
                break;
            case "add":
                result = !mNodes.containsKey(uri);
                if (result) {
                    store(uri, extras);
                }
                break;
            case "delete":
                result = mNodes.keySet()
                        .removeIf(key -> key.equals(uri) || key.startsWith(uri + "/"));
                if (result) {
                    mFlags.add("needBroadcastUpdateMessage");
                }
                break;
            case "execute":
                String flag = EXEC_FLAGS.get(uri);
                if (flag != null) {
                    mFlags.add(flag);
                }
                answer.putString("result",
                        (flag != null || mNodes.containsKey(uri)) ? "SUCCESS" : "FAILURE");
                return answer;
            case "notifyOMADMStart":
                mFlags.clear();
                return null;
            case "notifyOMADMStop":
                Bundle flags = new Bundle();
                for (String raised : mFlags) {
                    flags.putBoolean(raised, true);
                }
                mFlags.clear();
                answer.putParcelableArray("results", new Bundle[] {
                    flags
                });
                return answer;
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
        answer.putBoolean("result", result);
        return answer;
    }

    private void store(String uri, Bundle value) {
        mNodes.put(uri, value);
        mFlags.add("needBroadcastUpdateMessage");
        if (uri.equals("./Extension/RemoteLockEnable")
                && "true".equals(DataServiceStandIn.toText(value))) {
            mFlags.add("needRemoteBlockData");
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
