package com.motorola.android.omadm.common.externalinterface.dataservice;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.ValueType;

/**
 * Reads and writes node values in the data service's content provider through ContentResolver.call.
 * The method is the operation, the argument the node URI; a value travels as the extras "type"
 * (a ValueType name) and "value" (bytes), and an operation answers "result".
 */
public class DataProviderAdapter {

    static final Uri DATA_SERVICE_URI = Uri.parse("content://omadm.dataservice");

    private final ContentResolver mResolver;

    private final Uri mUri;

    public DataProviderAdapter(ContentResolver resolver) {
        this(resolver, DATA_SERVICE_URI);
    }

    protected DataProviderAdapter(ContentResolver resolver, Uri uri) {
        mResolver = resolver;
        mUri = uri;
    }

    /**
     * @return the node's value, or null if the node does not exist
     */
    public Data get(String uri) {
        Bundle answer = call("get", uri, null);
        return (answer == null) ? null : new Data(uri, answer.getByteArray("value"),
                ValueType.valueOf(answer.getString("type")));
    }

    public boolean replace(Data data) {
        return call("replace", data.getKey(), toExtras(data)).getBoolean("result");
    }

    protected Bundle call(String method, String arg, Bundle extras) {
        return mResolver.call(mUri, method, arg, extras);
    }

    static Bundle toExtras(Data data) {
        Bundle extras = new Bundle();
        extras.putString("type", data.getType().name());
        extras.putByteArray("value", data.getValueBytes());
        return extras;
    }
}
