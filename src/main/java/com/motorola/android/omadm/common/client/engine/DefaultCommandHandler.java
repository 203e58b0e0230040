/*
 * Implements the command handler by passing each tree operation straight through to a
 * DataServiceAdapter. The only rule it adds is add-or-replace for add.
 */
package com.motorola.android.omadm.common.client.engine;

import android.content.Context;

import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.ExecData;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataServiceAdapter;
import com.motorola.android.omadm.common.externalinterface.dataservice.ExecResult;

/**
 * Command handler that forwards all operations to a {@code DataServiceAdapter}.
 *
 * @exclude
 */
public class DefaultCommandHandler implements CommandHandler {
    /**
     * Set once by the constructor and protected, so subclasses can read or replace it.
     */
    protected DataServiceAdapter mAdapter;

    /**
     * @param ctx context, not used
     * @param adapter the adapter the operations are forwarded to
     */
    public DefaultCommandHandler(Context ctx, DataServiceAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public Data get(String uri) {
        return mAdapter.get(uri);
    }

    @Override
    public boolean replace(Data data) {
        return mAdapter.replace(data);
    }

    @Override
    public boolean add(Data data) {
        // Add works as an upsert: if get already returns data for the key, the call becomes a
        // replace. For example, adding a key that already exists returns replace's result, and the
        // adapter's add is never called.
        if (null != mAdapter.get(data.getKey())) {
            return mAdapter.replace(data);
        }

        return mAdapter.add(data);
    }

    @Override
    public boolean delete(String uri) {
        return mAdapter.delete(uri);
    }

    @Override
    public ExecResult execute(ExecData data) {
        return mAdapter.execute(data);
    }

}
