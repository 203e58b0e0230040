/*
 * Handles VDM add commands by delegating to an inner helper that either registers handlers for a
 * new interior node or registers handlers for a leaf and assembles its value. A leaf value may
 * arrive over several add calls. The helper inherits the segment buffer from
 * AddAndWriteHelperBase, and once the last segment fills it, storeValue hands the full value, with
 * the node's URI and format, to the CommandHandler. Failures on the leaf path delete the node from
 * the VDM tree again and surface as VdmException.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import com.motorola.android.omadm.common.client.engine.CommandHandler;
import com.motorola.android.omadm.common.externalinterface.data.Data;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.vdm.NodeAddHandler;
import com.renbevex.vdm.VdmException;
import com.renbevex.vdm.VdmTree;

/**
 * NodeAddHandler implementation
 */
public class NodeAddHandlerImpl implements NodeAddHandler {

    public static final String TAG = Utils.getShortClassName(NodeAddHandlerImpl.class);

    private AddHelper mAddHelper = null;

    /**
     * public interface of this class.
     * 
     * @param manager manager helping to add handler, delete handler and exec handler
     */
    public NodeAddHandlerImpl(CommandHandler commandHandler, TreeHelper treeHelper,
            HandlerManager manager) {
        // Each handler owns its own AddHelper, so the buffered segments of a value are kept per
        // handler instance.
        mAddHelper = new AddHelper(commandHandler, treeHelper, manager);
    }

    @Override
    public int add(byte[] value, long offset, long length, String type, String uri, int flag)
            throws VdmException {
        // The status is always the default-behavior constant; a failed add is reported only by an
        // exception.
        int status = VdmTree.DFProperties.DEFAULT_BEHAVIOR;

        try {
            mAddHelper.add(value, offset, length, type, uri);
        } catch (RuntimeException e) {
            LogExt.e(TAG, e);
            throw new VdmException(e.getMessage());
        }

        // status reported to the vdm engine when the add succeeded.
        return status;
    }

    // AddHelper called only by NodeAddHandlerImpl.
    private class AddHelper extends AddAndWriteHelperBase {

        private CommandHandler mCommandHandler = null;
        private TreeHelper mTreeHelper = null;
        private HandlerManager mHandlerManager = null;

        /**
         * URI and format of the most recent add call; storeValue reads them when the value
         * completes.
         */
        private String mNodeUri = null;
        private String mFormat = null;

        public AddHelper(CommandHandler commandHandler, TreeHelper treeHelper,
                HandlerManager manager) {
            mCommandHandler = commandHandler;
            mTreeHelper = treeHelper;
            mHandlerManager = manager;
        }

        public void add(byte[] value, long offset, long length, String type, String uri)
                throws VdmException {
            try {
                // These are set before branching so that storeValue, reached through super.write,
                // sees this call's node and format.
                this.mNodeUri = uri;
                this.mFormat = type;

                // Only the exact type string "node" counts as interior; any other type, including
                // null, takes the leaf path.
                if (isInteriorNode(type)) {
                    handleInteriorNode(uri);
                } else {
                    handleLeafNode(value, offset, length, type, uri);
                }
            } catch (VdmException e) {
                LogExt.e(TAG, e);
                throw e;
            } catch (Exception e) {
                LogExt.e(TAG, e);
                throw new VdmException(e.getMessage());
            }
        }

        /**
         * Registers add, exec and delete handlers, the last with the leaf flag false, so the new
         * node can receive children and commands; nothing is sent to the CommandHandler.
         */
        private void handleInteriorNode(String uri) throws VdmException {
            // an interior node only gets its handlers registered, no value is stored.
            mHandlerManager.addIfInexistent(uri, new NodeAddHandlerImpl(mCommandHandler,
                    mTreeHelper, mHandlerManager));
            mHandlerManager.addIfInexistent(uri, new NodeExecHandlerImpl(uri, mCommandHandler));
            mHandlerManager.addIfInexistent(uri, new NodeDeleteHandlerImpl(mCommandHandler,
                    mHandlerManager, false));
        }

        private void handleLeafNode(byte[] value, long offset, long length, String type, String uri)
                throws VdmException {

            try {
                // Handlers are registered before the value is written, so they exist even while
                // the value is still incomplete.
                mHandlerManager.addIfInexistent(mNodeUri, new NodeIoHandlerImpl(mNodeUri,
                        mCommandHandler, mTreeHelper));
                mHandlerManager.addIfInexistent(mNodeUri, new NodeExecHandlerImpl(mNodeUri,
                        mCommandHandler));
                mHandlerManager.addIfInexistent(uri, new NodeDeleteHandlerImpl(mCommandHandler,
                        mHandlerManager, true));

                // Example: with length 10, a call at offset 0 with 4 bytes only fills the buffer;
                // a later call at offset 4 with 6 bytes makes 6 + 4 equal 10 and triggers
                // storeValue. A length of 0 stores an empty value at once.
                super.write((int) offset, value, (int) length);
            } catch (VdmException e) {
                // if the add operation fails, remove the node again.
                deleteNode(uri);
                // This path covers registration errors, out-of-order segments and storeValue
                // failures alike; the node is removed from the VDM tree before the error is
                // rethrown.
                throw e;
            }
        }

        /**
         * delete a node, ignore the exception.
         */
        private void deleteNode(String uri) {
            VdmTree tree = new VdmTree();

            try {
                // Deletion errors are only logged, so the original exception is the one reported.
                tree.deleteNode(uri);
            } catch (VdmException e) {
                LogExt.e(TAG, e);
            }
        }

        private boolean isInteriorNode(String type) {
            return "node".equals(type);
        }

        @Override
        protected void storeValue(byte[] value) throws VdmException {
            // The format string is converted by the TreeHelper; the value passed here is the
            // complete buffer.
            Data data = new Data(mNodeUri, value, mTreeHelper.getTypeFromString(mFormat));
            // A false result from the CommandHandler becomes a VdmException, which makes
            // handleLeafNode delete the node.
            if (!mCommandHandler.add(data)) {
                VdmException exception = new VdmException("fail to add node " + mNodeUri);

                LogExt.e(TAG, exception);
                throw exception;
            }
        }
    }
}
