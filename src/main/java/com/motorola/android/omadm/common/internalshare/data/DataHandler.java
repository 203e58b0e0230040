package com.motorola.android.omadm.common.internalshare.data;

import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.externalinterface.data.ExecData;
import com.motorola.android.omadm.common.externalinterface.dataservice.ExecResult;

/**
 * Operations on the nodes of the DM tree. get returns null for a missing node.
 */
public interface DataHandler {
    Data get(String uri);

    boolean replace(Data data);

    boolean add(Data data);

    boolean delete(String uri);

    ExecResult execute(ExecData data);
}
