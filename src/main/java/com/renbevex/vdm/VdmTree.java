/*
 * Provides a public interface for reading, replacing, adding and deleting device management tree
 * nodes and for registering node handlers, all through a shared tree proxy. Each method checks its
 * required URI, name or handler arguments for null and throws INVALID_INPUT_PARAM before reaching
 * the proxy. Where the proxy returns an int error code, any non-zero value becomes a VdmException
 * built with VdmError.fromInt. The value, ACL and property get/replace methods return the proxy
 * result directly or let its exceptions propagate. Byte arrays go to the proxy with their length,
 * using 0 for a null array. The DFProperties DEFAULT_BEHAVIOR value 127 covers all six named
 * access bits (1+2+4+8+16+32 = 63) plus bit 64.
 */
package com.renbevex.vdm;

import com.renbevex.android.RbException.VdmError;

/**
 * Provides an interface to access and modify the vDM tree.
 */
public class VdmTree {

    /**
     * Taken from VdmTreeProxy.getInstance() in the constructor, so each VdmTree uses whatever
     * instance that call returns.
     */
    private VdmTreeProxy _proxy;

    public VdmTree() {
    	_proxy = VdmTreeProxy.getInstance();
    }

	/**
	 * Only the URI is validated here; the string comes back unchanged from the proxy.
	 */
	public String getStringValue(String nodeUri) throws VdmException {
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}
    	return _proxy.getStringValue(nodeUri);
    }

    /**
     * leafVal is not checked, so a null value is passed to the proxy as is.
     */
    public void replaceStringValue(String nodeUri, String leafVal) throws VdmException {
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}
    	_proxy.replaceStringValue(nodeUri, leafVal);
    }

    /**
     * Returns the proxy value directly; this class has no error-code check here, so failures
     * surface only as exceptions thrown by the proxy.
     */
    public int getIntValue(String nodeUri) throws VdmException {
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}    	
    	return _proxy.getIntValue(nodeUri);
    }

    /**
     * Only the URI is validated; the new int value goes to the proxy unchanged.
     */
    public void replaceIntValue(String nodeUri, int newVal) throws VdmException {
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}    	    	
    	_proxy.replaceIntValue(nodeUri, newVal);
    }

    /**
     * Same pattern as getIntValue: URI check, then the proxy result is returned directly.
     */
    public boolean getBoolValue(String nodeUri) throws VdmException {
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}
    	return _proxy.getBoolValue(nodeUri);
    }

    public void replaceBoolValue(String nodeUri, boolean newVal) throws VdmException {
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}    	
    	_proxy.replaceBoolValue(nodeUri, newVal);
    }

    /**
     * The capacity sent to the proxy is data.length (a 64-byte array gives 64) or 0 for a null
     * array; the returned int comes straight from the proxy.
     */
    public int getBinValue(String nodeUri, byte[] data) throws VdmException {
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}
    	return _proxy.getBinValue(nodeUri, data,
    			data == null ? 0 : data.length);
    }

    /**
     * The length is derived the same way as in getBinValue, so a null array is sent with length 0
     * rather than rejected.
     */
    public void replaceBinValue(String nodeUri, byte[] data) throws VdmException {
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}
    	_proxy.replaceBinValue(nodeUri, data,
    			data == null ? 0 : data.length);
    }

    /**
     * Adds a 'leaf' vDM tree node to the 'vDM Tree.' 
     */
    public void addLeafNode(String nodeUri, String nodeAffinity, String mimeType,
                            byte[] data) throws VdmException {
    	// Only the URI is required. Affinity, MIME type and data may be null, and a null data
    	// array is sent with length 0.
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}    	
    	int errorCode =  _proxy.addLeafNode(nodeUri, nodeAffinity, mimeType,
                data, data == null ? 0 : data.length);
        // Any non-zero proxy code, not just a particular range, is turned into a VdmException.
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }

    /**
     * Adds a child 'leaf' vDM Tree node.
     * 
     * @param parentNodeUri parent node URI to which the child node is added.
     * @param childNodeName child node name.
     */
    public void addChildLeafNode(String parentNodeUri, String childNodeName,
            String nodeAffinity, String mimeType, byte[] data) throws VdmException {
    	// The parent URI and the child name are both required before the proxy is called;
    	// affinity, MIME type and data may still be null.
    	if ((parentNodeUri == null) || (childNodeName == null)) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}
    	int errorCode = _proxy.addChildLeafNode(parentNodeUri,
                childNodeName, nodeAffinity, mimeType, data,
                data == null ? 0 : data.length);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }

    /**
     * Adds an Interior node to vDM Tree.
     */
    public void addInteriorNode(String nodeUri, String nodeAffinity)
            throws VdmException {
    	// Only the URI is validated, so a null affinity reaches the proxy.
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}
        int errorCode =  _proxy.addInteriorNode(nodeUri, nodeAffinity);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }

    public void addInteriorChildNode(String parentNodeUri,
            String childNodeName, String nodeAffinity) throws VdmException {
    	// Like addChildLeafNode, this requires both the parent URI and the child name but no data.
    	if ((parentNodeUri == null) || (childNodeName == null)) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}        
    	int errorCode =  _proxy.addInteriorChildNode(
                parentNodeUri, childNodeName, nodeAffinity);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }

    /**
     * Removes a node from vDM tree.
     */
    public void deleteNode(String nodeUri) throws VdmException {
    	// The URI must be non-null; whether the node exists is decided by the proxy, whose
    	// non-zero code is thrown.
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}
    	int errorCode =  _proxy.deleteNode(nodeUri);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }

    public void registerNodeIoHandler(String nodeUri, NodeIoHandler nodeIoHandler)
            throws VdmException {
    	// Both the URI and the handler must be non-null; a rejected registration comes back as a
    	// non-zero code and is thrown.
    	if ((nodeUri == null) || (nodeIoHandler == null)) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}    	
        int errorCode =  _proxy.registerNodeIoHandler(
                nodeUri, nodeIoHandler);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }

    public void unregisterNodeIoHandler(NodeIoHandler nodeIoHandler) throws VdmException {
        // There is no null check here, so a null handler goes to the proxy and any non-zero code
        // it returns is thrown; each unregister method below works the same way.
        int errorCode =  _proxy.unregisterNodeIoHandler(nodeIoHandler);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }

    public void registerSubTreeIoHandler(String nodeUri, NodeIoHandler nodeIoHandler)
            throws VdmException {
    	// The subtree variant keeps the same two-argument check as registerNodeIoHandler.
    	if ((nodeUri == null) || (nodeIoHandler == null)) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}
        int errorCode =  _proxy.registerSubTreeIoHandler(nodeUri, nodeIoHandler);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }

    public void unregisterSubTreeIoHandler(NodeIoHandler nodeIoHandler) throws VdmException {
        int errorCode =  _proxy.unregisterSubTreeIoHandler(nodeIoHandler);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }
    
    public void registerExecute(String parentNodeUri, NodeExecuteHandler executeHandler) throws VdmException {
    	// Both the parent URI and the execute handler are required before registration.
    	if ((parentNodeUri == null) || (executeHandler == null)) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}    	
    	int errorCode =  _proxy.registerExecute(parentNodeUri, executeHandler);
    	if (errorCode != 0) {
    		throw new VdmException(VdmError.fromInt(errorCode));
    	}
    }

    public void unregisterExecute(NodeExecuteHandler executeHandler) throws VdmException {
    	int errorCode =  _proxy.unregisterExecute(executeHandler);
    	if (errorCode != 0) {
    		throw new VdmException(VdmError.fromInt(errorCode));
    	}
    }    
    
    public void registerAdd(String parentNodeUri, NodeAddHandler addHandler) throws VdmException {
    	// Both the parent URI and the add handler are required before registration.
    	if ((parentNodeUri == null) || (addHandler == null)) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}        
        int errorCode =  _proxy.registerAdd(parentNodeUri, addHandler);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }
    
    public void unregisterAdd(NodeAddHandler addHandler) throws VdmException {
        int errorCode =  _proxy.unregisterAdd(addHandler);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }
    
    public void registerAddSubTree(String parentSubtreeUri, NodeAddHandler addHandler) throws VdmException {
    	// The subtree form of registerAdd uses the same null check on the subtree URI and the
    	// handler.
    	if ((parentSubtreeUri == null) || (addHandler == null)) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}        
        int errorCode =  _proxy.registerAddSubTree(parentSubtreeUri, addHandler);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }

    public void unregisterAddSubTree(NodeAddHandler addHandler) throws VdmException {
        int errorCode =  _proxy.unregisterAddSubTree(addHandler);
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }

    public void registerDelete(String parentNodeUri, NodeDeleteHandler deleteHandler) throws VdmException {
    	// Both the parent URI and the delete handler are required before registration.
    	if ((parentNodeUri== null) || (deleteHandler == null)) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}        
    	int errorCode =  _proxy.registerDelete(parentNodeUri, deleteHandler);
    	if (errorCode != 0) {
    		throw new VdmException(VdmError.fromInt(errorCode));
    	}
    }

    public void unregisterDelete(NodeDeleteHandler deleteHandler) throws VdmException {
    	int errorCode =  _proxy.unregisterDelete(deleteHandler);
    	if (errorCode != 0) {
    		throw new VdmException(VdmError.fromInt(errorCode));
    	}
    }

    public void registerDeleteSubTree(String parentSubtreeUri, NodeDeleteHandler deleteHandler) throws VdmException {
    	// The subtree form of registerDelete uses the same null check on the subtree URI and the
    	// handler.
    	if ((parentSubtreeUri== null) || (deleteHandler == null)) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}        
    	int errorCode =  _proxy.registerDeleteSubTree(parentSubtreeUri, deleteHandler);
    	if (errorCode != 0) {
    		throw new VdmException(VdmError.fromInt(errorCode));
    	}
    }

    public void unregisterDeleteSubTree(NodeDeleteHandler deleteHandler) throws VdmException {
    	int errorCode =  _proxy.unregisterDeleteSubTree(deleteHandler);
    	if (errorCode != 0) {
    		throw new VdmException(VdmError.fromInt(errorCode));
    	}
    }
    
    /**
     * Returns the external node URI.
     */
    public String getExternalNodeUri() throws VdmException {
    	// There are no arguments to validate, so the proxy's string is returned directly.
    	return _proxy.getExternalNodeUri();
    }
    
    public void replaceACL(String nodeUri, String newAcl) throws VdmException {
    	// newAcl is not checked, and no error code is converted here.
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}    	
    	_proxy.replaceACL(nodeUri, newAcl);
    }
    
    public String getACL(String nodeUri) throws VdmException {
    	if (nodeUri == null) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}
    	return _proxy.getACL(nodeUri);
    }
    
    public String getProperty(String nodeUri, String property) throws VdmException {
    	// The node URI and the property name are both required; the property's value comes
    	// straight from the proxy.
    	if ((nodeUri == null) ||
    		(property == null)) {
    		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
    	}
    	return _proxy.getProperty(nodeUri, property);
    }
    
    public void replaceProperty(String nodeUri, String property, String newValue) throws VdmException {
    	// newValue may be null; only the URI and the property name are validated.
    	if ((nodeUri == null) ||
        	(property == null)) {
        		throw new VdmException(VdmError.INVALID_INPUT_PARAM);
        	}    	
    	_proxy.replaceProperty(nodeUri, property, newValue);
    }
    
    public void writeToPersistentStorage() throws VdmException {
    	// A non-zero result from the persistent write is thrown as a VdmException.
    	int errorCode =  _proxy.writeToPersistentStorage();
        if (errorCode != 0) {
            throw new VdmException(VdmError.fromInt(errorCode));
        }
    }
    
    /**	Registers callback for pre-execute notification.
     * 
     * @param preExecNotify the pre-execute notify callback.
     * @throws VdmException
     */
    public void registerPreExecNotify(NodePreExecuteHandler preExecNotify) throws VdmException {
        // The callback is passed without a null check or error-code conversion.
        _proxy.registerPreExecNotify(preExecNotify);
    } 
    
    /**	Registers callback for replace notification.
     * 
     * @param replaceNotify the replace notify callback.
     * @throws VdmException
     */
    public void registerReplaceNotify(NodeReplaceHandler replaceNotify) throws VdmException {
        // Like registerPreExecNotify, this has no null check and no code conversion.
        _proxy.registerReplaceNotify(replaceNotify);
    } 
    
	/**
     * This class defines all node property types to be set by the user. 
     */
    public class DFProperties {
        /**
         * 0x1 - enable access by the ADD command
         */     
        public static final int ACCESS_TYPE_ADD = 1;    
        /** 
         * 0x2 - enable access by the COPY command
         */
        public static final int ACCESS_TYPE_COPY = 2;
        /** 
         * 0x4 - enable access by the DELETE command
         */ 
        public static final int ACCESS_TYPE_DELETE = 4;
        /**
         * 0x8 - enable access by the EXEC command
         */     
        public static final int ACCESS_TYPE_EXEC = 8;
        /** 
         * 0x10 - enable access by the GET command
         */
        public static final int ACCESS_TYPE_GET = 16;
        /**  
         * 0x20 - enable access by the REPLACE command
         */ 
        public static final int ACCESS_TYPE_REPLACE = 32;
        
        /**
         * Default behavior (0x7F)
         */ 
        public static final int DEFAULT_BEHAVIOR = 127; 
    }
}
