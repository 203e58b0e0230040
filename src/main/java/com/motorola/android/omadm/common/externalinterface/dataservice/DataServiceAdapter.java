package com.motorola.android.omadm.common.externalinterface.dataservice;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;

import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.ExecData;
import com.motorola.android.omadm.common.internalshare.data.DataHandler;

/**
 * The data service as the DM engine and the session actions use it: node operations, Exec, and
 * the start and stop notifications of a DM session. It holds a client of the data service's
 * provider from construction until stop().
 */
public class DataServiceAdapter extends DataProviderAdapter implements DataHandler {

    private final ContentProviderClient mClient;

    public DataServiceAdapter(Context context) {
        super(context.getContentResolver());
        mClient = context.getContentResolver().acquireContentProviderClient(DATA_SERVICE_URI);
    }

    @Override
    protected Bundle call(String method, String arg, Bundle extras) {
        try {
            return mClient.call(method, arg, extras);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean add(Data data) {
        return call("add", data.getKey(), toExtras(data)).getBoolean("result");
    }

    @Override
    public boolean delete(String uri) {
        return call("delete", uri, null).getBoolean("result");
    }

    @Override
    public ExecResult execute(ExecData data) {
        Bundle answer = call("execute", data.getKey(), toExtras(data));
        return ExecResult.valueOf(answer.getString("result"));
    }

    public void notifyOMADMStart() {
        call("notifyOMADMStart", null, null);
    }

    /**
     * @return one result per listener that answered; a single empty result if none did
     */
    public NotificationResult[] notifyOMADMStop() {
        Parcelable[] answers = call("notifyOMADMStop", null, null).getParcelableArray("results");
        if (answers.length == 0) {
            answers = new Parcelable[] {
                new Bundle()
            };
        }
        NotificationResult[] results = new NotificationResult[answers.length];
        for (int i = 0; i < answers.length; i++) {
            results[i] = new NotificationResult((Bundle) answers[i]);
        }
        return results;
    }

    public void stop() {
        mClient.release();
    }
}
