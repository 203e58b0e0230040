package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import com.motorola.android.omadm.common.client.engine.CommandHandler;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.vdm.NodeDeleteHandler;
import com.renbevex.vdm.VdmException;

/**
 * NodeDelete Handler implementation.
 */
public class NodeDeleteHandlerImpl implements NodeDeleteHandler {

    private static final String TAG = Utils.getShortClassName(NodeDeleteHandlerImpl.class);

    private CommandHandler mCommandHandler = null;
    private HandlerManager mHandlerManager = null;
    private boolean mIsLeaf = false;

    /**
     * public interface of this class
     * 
     * @param commandHandler a engine which transmit vdm command into the DM engine
     * @param handlerManager manager helping delete handler and exec handler
     * @param isLeaf whether the node is leaf
     */
    public NodeDeleteHandlerImpl(CommandHandler commandHandler, HandlerManager handlerManager,
            boolean isLeaf) {
        mCommandHandler = commandHandler;
        mHandlerManager = handlerManager;
        mIsLeaf = isLeaf;
    }

    @Override
    public void delete(String uri) throws VdmException {
        try {
            LogExt.logEnterMethod(TAG, uri);

            // The handlers are forgotten first, even if deleting the value below then fails.
            mHandlerManager.deleteIfExists(uri);

            // Only leaves hold a value in the command handler. For an interior node, deletion ends
            // once its handlers are dropped.
            if (mIsLeaf) {
                if (!mCommandHandler.delete(uri)) {
                    VdmException vdmException = new VdmException("fail to delete node " + uri);
                    LogExt.e(TAG, vdmException);
                    throw vdmException;
                }
            }
        } catch (RuntimeException e) {
            // Runtime failures are wrapped so the engine only sees VdmException.
            LogExt.e(TAG, e);
            throw new VdmException(e.getMessage());
        }
    }
}
