/*
 * Builds VDM handlers for the nodes of a tree description and keeps a per-URI record of the
 * handlers it has registered. registerHandlers reads the tree's input stream through TreeParser
 * into four node lists. It then walks each list and passes a new handler for every non-excluded
 * URI to the matching addIfInexistent overload. Each overload registers with a new VdmTree only
 * when its map lacks the URI, so repeated calls for the same node are ignored. deleteIfExists and
 * unregisterHandlers only drop entries from these maps, which lets a later addIfInexistent
 * register that URI again.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import com.motorola.android.omadm.common.client.engine.CommandHandler;
import com.motorola.android.omadm.common.engine.renbevex.support.v3.NodeExcludeList;
import com.motorola.android.omadm.common.engine.renbevex.support.v3.intf.Tree;
import com.motorola.android.omadm.common.internalshare.io.IoUtils;
import com.renbevex.vdm.NodeAddHandler;
import com.renbevex.vdm.NodeDeleteHandler;
import com.renbevex.vdm.NodeExecuteHandler;
import com.renbevex.vdm.NodeIoHandler;
import com.renbevex.vdm.VdmException;
import com.renbevex.vdm.VdmTree;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manages the vdm handlers
 */
public class HandlerManagerImpl implements HandlerManager {

    private Tree mTree = null;
    private CommandHandler mCommandHandler = null;

    /**
     * One map per handler kind, keyed by node URI; a URI may appear in several maps at once, and
     * these maps are the only record that addIfInexistent consults.
     */
    private Map<String, NodeIoHandler> mIoHandlerMap = new HashMap<String, NodeIoHandler>();
    private Map<String, NodeAddHandler> mAddHandlerMap = new HashMap<String, NodeAddHandler>();
    private Map<String, NodeDeleteHandler> mDeleteHandlerMap =
            new HashMap<String, NodeDeleteHandler>();
    private Map<String, NodeExecuteHandler> mExecuteHandlerMap =
            new HashMap<String, NodeExecuteHandler>();

    /**
     * public interface of this class
     */
    public HandlerManagerImpl(Tree tree, CommandHandler commandHandler) {
        mTree = tree;
        mCommandHandler = commandHandler;
    }

    /**
     * register the handlers for the tree
     */
    public void registerHandlers() {

        // TreeParser.parseAll fills these lists, but it takes them in the order io, execute, add,
        // delete, which differs from the order in which they are declared and registered.
        List<NodeInfo> ioNodeList = new ArrayList<NodeInfo>();
        List<NodeInfo> addNodeList = new ArrayList<NodeInfo>();
        List<NodeInfo> deleteNodeList = new ArrayList<NodeInfo>();
        List<NodeInfo> executeNodeList = new ArrayList<NodeInfo>();

        InputStream is = null;
        // The stream is closed in finally whether parsing succeeds or not; IO and parse failures
        // become unchecked exceptions, so no handler is registered if the tree cannot be read.
        try {
            is = mTree.getInputStream();
            TreeParser parser = new TreeParser(is);
            parser.parseAll(ioNodeList, executeNodeList, addNodeList, deleteNodeList);
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (TreeParser.TreeParseException e) {
            throw new RuntimeException(e);
        } finally {
            IoUtils.closeInputStreamSilently(is);
        }

        // ADD runs before DELETE: the ADD pass also registers delete handlers, so nodes that
        // already got one there are skipped when the delete list is processed.
        registerIoHandlers(ioNodeList);
        registerExecHandlers(executeNodeList);
        registerAddHandlers(addNodeList);
        registerDeleteHandlers(deleteNodeList);
    }

    private void registerIoHandlers(List<NodeInfo> nodeList) {
        registerHandlers(nodeList, HandlerType.IO);
    }

    private void registerHandlers(List<NodeInfo> nodeList, HandlerType type) {

        // One TreeHelperImpl is shared by every IO and add handler created in this pass.
        TreeHelper treeHelper = new TreeHelperImpl();

        for (int i = 0; i < nodeList.size(); i++) {
            NodeInfo node = nodeList.get(i);
            // Excluded URIs get no handler of any kind from this loop.
            if (NodeExcludeList.isExcluded(node.getUri())) {
                continue;
            }

            try {
                switch (type) {
                    case IO:
                        addIfInexistent(node.getUri(), new NodeIoHandlerImpl(node.getUri(),
                                mCommandHandler, treeHelper));
                        break;
                    case EXEC:
                        addIfInexistent(node.getUri(), new NodeExecHandlerImpl(node.getUri(),
                                mCommandHandler));
                        break;
                    case ADD:
                        // There is no break here: execution falls through into the DELETE case, so
                        // each add node also gets a delete handler whose leaf flag comes from the
                        // parsed node.
                        addIfInexistent(node.getUri(),
                                new NodeAddHandlerImpl(mCommandHandler, treeHelper, this));
                    case DELETE:
                        // DELETE and ADD should be added as pair
                        addIfInexistent(node.getUri(),
                                new NodeDeleteHandlerImpl(mCommandHandler, this, node.isLeaf()));
                    default:
                        // such case should not happen.
                        break;
                }
            } catch (VdmException e) {
                // A registration failure aborts the whole pass as an unchecked exception; handlers
                // registered before it stay recorded in the maps.
                throw new RuntimeException(e);
            }
        }
    }

    private void registerExecHandlers(List<NodeInfo> nodeList) {
        registerHandlers(nodeList, HandlerType.EXEC);
    }

    private void registerAddHandlers(List<NodeInfo> nodeList) {
        registerHandlers(nodeList, HandlerType.ADD);
    }

    private void registerDeleteHandlers(List<NodeInfo> nodeList) {
        registerHandlers(nodeList, HandlerType.DELETE);
    }

    public void unregisterHandlers() {
        // Clears only the bookkeeping maps, which has the same effect as calling deleteIfExists
        // for every URI.
        mIoHandlerMap.clear();
        mAddHandlerMap.clear();
        mDeleteHandlerMap.clear();
        mExecuteHandlerMap.clear();
    }

    /**
     * Handler type currently handled by command handler facade
     */
    private enum HandlerType {
        IO, EXEC, ADD, DELETE,
    }

    /**
     * @see HandlerManager#addIfInexistent(String, NodeAddHandler)
     */
    @Override
    public void addIfInexistent(String nodeUri, NodeAddHandler nodeAddHandler) throws VdmException {
        // The map is checked first and updated only after registerAdd returns, so if registration
        // throws, the URI stays unrecorded and a later call tries again.
        if (!mAddHandlerMap.containsKey(nodeUri)) {
            new VdmTree().registerAdd(nodeUri, nodeAddHandler);
            mAddHandlerMap.put(nodeUri, nodeAddHandler);
        }
    }

    /**
     * @see HandlerManager#addIfInexistent(String, NodeIoHandler)
     */
    @Override
    public void addIfInexistent(String nodeUri, NodeIoHandler nodeIoHandler) throws VdmException {
        if (!mIoHandlerMap.containsKey(nodeUri)) {
            new VdmTree().registerNodeIoHandler(nodeUri, nodeIoHandler);
            mIoHandlerMap.put(nodeUri, nodeIoHandler);
        }
    }

    /**
     * @see HandlerManager#addIfInexistent(String, NodeExecuteHandler)
     */
    @Override
    public void addIfInexistent(String nodeUri, NodeExecuteHandler nodeExecuteHandler)
            throws VdmException {
        if (!mExecuteHandlerMap.containsKey(nodeUri)) {
            new VdmTree().registerExecute(nodeUri, nodeExecuteHandler);
            mExecuteHandlerMap.put(nodeUri, nodeExecuteHandler);
        }
    }

    /**
     * @see HandlerManager#addIfInexistent(String, NodeDeleteHandler)
     */
    @Override
    public void addIfInexistent(String nodeUri, NodeDeleteHandler nodeDeleteHandler)
            throws VdmException {

        if (!mDeleteHandlerMap.containsKey(nodeUri)) {
            new VdmTree().registerDelete(nodeUri, nodeDeleteHandler);
            mDeleteHandlerMap.put(nodeUri, nodeDeleteHandler);
        }
    }

    /**
     * @see HandlerManager#deleteIfExists(String)
     */
    @Override
    public void deleteIfExists(String nodeUri) {
        // Removes the URI from all four maps without calling VdmTree; afterwards addIfInexistent
        // for that URI registers a handler again.
        mAddHandlerMap.remove(nodeUri);
        mDeleteHandlerMap.remove(nodeUri);
        mExecuteHandlerMap.remove(nodeUri);
        mIoHandlerMap.remove(nodeUri);
    }
}
