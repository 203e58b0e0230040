package com.motorola.android.omadm.common.client.engine;

import com.motorola.android.omadm.common.internalshare.data.DataHandler;

/**
 *
 * This interface abstract the operations of node in the tree.
 * @exclude
 */
public interface CommandHandler extends DataHandler {
}
