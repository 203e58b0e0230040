package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import com.renbevex.vdm.NodeAddHandler;
import com.renbevex.vdm.NodeDeleteHandler;
import com.renbevex.vdm.NodeExecuteHandler;
import com.renbevex.vdm.NodeIoHandler;
import com.renbevex.vdm.VdmException;

/**
 * Manages the vdm handlers
 */
public interface HandlerManager {

    /**
     * adds a node add handler only if none is registered for the node.
     * 
     * @param nodeUri the uri of the node
     * @param nodeAddHandler the node add handler to register
     */
    public void addIfInexistent(String nodeUri, NodeAddHandler nodeAddHandler)
            throws VdmException;

    /**
     * adds a node execution handler only if none is registered for the node.
     * 
     * @param nodeUri the uri of the node
     * @param nodeExecHandler the node execution handler to register
     */
    public void addIfInexistent(String nodeUri, NodeExecuteHandler nodeExecHandler)
            throws VdmException;

    /**
     * adds a node IO handler only if none is registered for the node.
     * 
     * @param nodeUri the uri of the node
     * @param nodeIoHandler the IOhandler to be added
     */
    public void addIfInexistent(String nodeUri, NodeIoHandler nodeIoHandler)
            throws VdmException;

    /**
     * adds a node delete handler only if none is registered for the node.
     * 
     * @param nodeUri the uri of the node
     * @param nodeDeleteHandler the node delete handler to register
     */
    public void addIfInexistent(String nodeUri, NodeDeleteHandler nodeDeleteHandler)
            throws VdmException;

    /**
     * forget the handlers registered for the node, if any.
     * 
     * @param nodeUri the uri of the node
     */
    public void deleteIfExists(String nodeUri);
}
