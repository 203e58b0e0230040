/*
 * Extends the default client so that stopping it also stops the DataServiceAdapter the factory
 * created, the same adapter the engine's command handler uses.
 */
package com.motorola.android.omadm.sprint.client;

import android.content.Context;

import com.motorola.android.omadm.common.client.engine.Engine;
import com.motorola.android.omadm.common.client.service.DefaultOMADMClient;
import com.motorola.android.omadm.common.client.task.TaskDispatcher;
import com.motorola.android.omadm.common.client.task.TaskFactory;
import com.motorola.android.omadm.common.externalinterface.dataservice.DataServiceAdapter;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;

public class DefaultOMADMClientExt extends DefaultOMADMClient {

    private DataServiceAdapter mDataAdapter;

    public DefaultOMADMClientExt(Context context,
            Engine engine, TaskDispatcher taskDispatcher,
            TaskFactory taskFactory, DataServiceAdapter dataAdapter) {
        super(context, engine, taskDispatcher, taskFactory);

        ArgumentUtils.checkForNull(dataAdapter);
        mDataAdapter = dataAdapter;
    }

    @Override
    public void stop() {
        // The adapter is stopped only after the base stop returns, so if super.stop() throws, the
        // adapter stays running.
        super.stop();
        mDataAdapter.stop();
    }
}
