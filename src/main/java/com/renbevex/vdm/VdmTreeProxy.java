/*
 * Keeps a single Java-side registry that ties DM tree node URIs to handler objects and bridges
 * them to native code through JNI. Each register call first asks the native layer to register a
 * URI under a fresh numeric id, and records the handler only if that call returns VDM_ERR_OK. The
 * on* callbacks take that id, look up the matching handler with find, cast it to the expected kind
 * and turn any VdmException into an integer error code. Unregistering drops the Java record, then
 * re-registers the URI with id 0, which no register call ever issues. The pre-execute and replace
 * callbacks go through separately stored handlers, so their register methods must be called before
 * those callbacks run.
 */
package com.renbevex.vdm;

import java.util.ArrayList;

/**
 * Provides the private interface to the DM Tree
 * 
 * This class provides methods for general access to VdmTree from JNI, and also
 * provides access to the nodes current access control properties.
 */
class VdmTreeProxy {
    
    private static VdmTreeProxy _instance = null;
    private static final int VDM_ERR_OK = 0;

    /**
     * Lazily creates the one instance; the method is synchronized so concurrent first callers
     * cannot build two. Building it runs the private constructor, which calls initInstance.
     */
    public static synchronized VdmTreeProxy getInstance() {
        if (_instance == null) {
            _instance = new VdmTreeProxy();
        }
        return _instance;
    }

    /**
     * Calls terminate, then clears the static reference so the next getInstance builds a new
     * instance. curId is static and is not reset, so ids keep rising across instances.
     */
    public void destroy() {
        terminate();
        _instance = null;
    }
    

    /**
     * The native registration runs first, so if it throws, the handler is not stored.
     */
    public void registerPreExecNotify(NodePreExecuteHandler handler) throws VdmException {
        _registerPreExecNotify();
        _preExecHandler = handler;
    }
    
    public void registerReplaceNotify(NodeReplaceHandler handler) throws VdmException {
        _registerReplaceNotify();
        _replaceHandler = handler;
    }
       
    /**
     * curId is incremented before the native call, so an id is used up even when registration
     * fails. For example, if the first call succeeds with id 1 and a second fails with id 2, the
     * next success gets id 3. The counter is shared by all seven register methods, so ids do not
     * repeat across handler kinds.
     */
    public int registerNodeIoHandler(String nodeUri, NodeIoHandler handler) throws VdmException {
        int result = _registerNodeIoHandler(nodeUri, ++curId);
        if (result == VDM_ERR_OK)
            _handlers.add(new NodeHandler(nodeUri, handler, curId));
        return result;
    }
    
    public int registerSubTreeIoHandler(String nodeUri, NodeIoHandler handler) throws VdmException {
        int result = _registerSubTreeIoHandler(nodeUri, ++curId);
        if (result == VDM_ERR_OK)
           _handlers.add(new NodeHandler(nodeUri, handler, curId));
        return result;
    }
    
    public int registerExecute(String nodeUri, NodeExecuteHandler handler) throws VdmException {
        int result = _registerExecute(nodeUri, ++curId);
        if (result == VDM_ERR_OK)
            _handlers.add(new NodeHandler(nodeUri, handler, curId));
        return result;
    }
        
    public int registerDelete(String nodeUri, NodeDeleteHandler handler) throws VdmException {
        int result = _registerDelete(nodeUri, ++curId);
        if (result == VDM_ERR_OK)
            _handlers.add(new NodeHandler(nodeUri, handler, curId));
        return result;
    }
    
    public int registerDeleteSubTree(String nodeUri, NodeDeleteHandler handler) throws VdmException {
        int result = _registerDeleteSubTree(nodeUri, ++curId);
        if (result == VDM_ERR_OK)
            _handlers.add(new NodeHandler(nodeUri, handler, curId));
        return result;
    }

    public int registerAdd(String nodeUri, NodeAddHandler handler) throws VdmException {
        int result = _registerAdd(nodeUri, ++curId);
        if (result == VDM_ERR_OK)
            _handlers.add(new NodeHandler(nodeUri, handler, curId));
        return result;
    }

    public int registerAddSubTree(String nodeUri, NodeAddHandler handler) throws VdmException {
        int result = _registerAddSubTree(nodeUri, ++curId);
        if (result == VDM_ERR_OK)
            _handlers.add(new NodeHandler(nodeUri, handler, curId));
        return result;
    }
      
    /**
     * Record linking a registered URI, its handler and its id. _obj is an Object because the list
     * holds every handler kind; each callback casts it back to the kind it expects.
     */
    private class NodeHandler {
        public Object _obj;
        public String _uri;
        public int _id;
        public NodeHandler(String uri, Object obj, int id) {
            _obj = obj;
            // Copies the URI string so the record keeps its own instance.
            _uri = new String (uri);
            _id = id;
        }
    }

    /**
     * Searched linearly by id in find and by object identity in unregisterHandler.
     */
    ArrayList<NodeHandler> _handlers = new ArrayList<NodeHandler>();
    private NodePreExecuteHandler _preExecHandler;
    private NodeReplaceHandler _replaceHandler;

    /**
     * When the handler is not in the list, no native call is made and VDM_ERR_OK is returned.
     * Otherwise the URI is re-registered with id 0, a value the register methods never produce
     * because curId starts at 0 and is pre-incremented.
     */
    public int unregisterNodeIoHandler(NodeIoHandler handler) throws VdmException {
        int result = VDM_ERR_OK;
        NodeHandler nh = unregisterHandler(handler);
        if (nh != null) {
            result = _registerNodeIoHandler(nh._uri, 0);
        }
        return result;
    }

    public int unregisterSubTreeIoHandler(NodeIoHandler handler) throws VdmException {
        int result = VDM_ERR_OK;
        NodeHandler nh = unregisterHandler(handler);
        if (nh != null) {
            result = _registerSubTreeIoHandler(nh._uri, 0);
        }
        return result;
    }

    /**
     * unregisterHandler matches on the object alone, not on kind or URI. If one object was
     * registered several times, this removes the first entry for it, whatever kind of registration
     * that entry came from.
     */
    public int unregisterExecute(NodeExecuteHandler handler) throws VdmException {
        int result = VDM_ERR_OK;
        NodeHandler nh = unregisterHandler(handler);
        if (nh != null) {
            result = _registerExecute(nh._uri, 0);
        }
        return result;
    }

    public int unregisterDelete(NodeDeleteHandler handler) throws VdmException {
        int result = VDM_ERR_OK;
        NodeHandler nh = unregisterHandler(handler);
        if (nh != null) {
            result = _registerDelete(nh._uri, 0);
        }
        return result;
    }

    public int unregisterDeleteSubTree(NodeDeleteHandler handler) throws VdmException {
        int result = VDM_ERR_OK;
        NodeHandler nh = unregisterHandler(handler);
        if (nh != null) {
            result = _registerDeleteSubTree(nh._uri, 0);
        }
        return result;
    }

    
    public int unregisterAdd(NodeAddHandler handler) throws VdmException {
        int result = VDM_ERR_OK;
        NodeHandler nh = unregisterHandler(handler);
        if (nh != null) {
            result = _registerAdd(nh._uri, 0);
        }
        return result;
    }
    
    public int unregisterAddSubTree(NodeAddHandler handler) throws VdmException {
        int result = VDM_ERR_OK;
        NodeHandler nh = unregisterHandler(handler);
        if (nh != null) {
            result = _registerAddSubTree(nh._uri, 0);
        }
        return result;
    }
    
    
    /**
     * bytesRead is a one-element out parameter. It gets the count returned by handler.read and is
     * left unchanged when no handler has this id, in which case VDM_ERR_OK is returned.
     */
    public int onReadNode(int id, byte[] buffer, int offset, int[] bytesRead)  {
        int result = VDM_ERR_OK;
        NodeIoHandler handler = (NodeIoHandler) find(id);
        if (handler != null)  {
            try {
                bytesRead[0] = handler.read(offset, buffer);
            }
            catch (VdmException e) {
                // Exceptions become their numeric error value, so the native caller gets a code
                // instead of a Java exception.
                result = e.getError().val;
            }
        }
        return result;
    }
    
    public int onWriteNode(int id, byte[] buffer, int offset, int total)  {
        int result = VDM_ERR_OK;
        NodeIoHandler handler = (NodeIoHandler) find(id);
        if (handler != null)  {
            try {
                handler.write(offset, buffer, total);
            }
            catch (VdmException e) {
                result = e.getError().val;
            }
        }
        return result;
    }
    
    /**
     * The handler returns a status code. 202 maps to VDM_ERR_OK, any other non-zero value is
     * shifted by 12288, and zero passes through. For example, a handler result of 500 is returned
     * as 12788. An error value from a thrown VdmException is returned without the shift.
     */
    public int onExecuteNode(int id, byte[] buffer, String correlator)  {
        int error = VDM_ERR_OK;
        NodeExecuteHandler handler = (NodeExecuteHandler) find(id);
        if (handler != null)  {
            try {
                error = handler.execute(buffer, correlator);
                // 202 (accepted) counts as success
                if (error == 202) {
                	error = VDM_ERR_OK;
                }
                // other handler results are mapped into the OMA error range
                if (error != VDM_ERR_OK) {
                	error = error + 12288;
                }
            } 
            catch (VdmException e) {
                error = e.getError().val; 
            }
        }
        return error;
    }

    public int onNodeDeleted(int id, String nodeUri)  {
        int error = VDM_ERR_OK;
        NodeDeleteHandler handler = (NodeDeleteHandler) find(id);
        if (handler != null) {
            try {
                handler.delete(nodeUri);
            } 
            catch (VdmException e) {
                error = e.getError().val;   
            }
        }
        return error;
    }

    /**
     * This is the only callback with no catch, so a VdmException from handler.add reaches the
     * caller. With no handler for the id, DEFAULT_BEHAVIOR is returned.
     */
    public int onNodeAdded(int id, byte[] data, int offset, int totalLen, String type, String uri, int flag) throws VdmException {
        int dfProperties = VdmTree.DFProperties.DEFAULT_BEHAVIOR;
        NodeAddHandler handler = (NodeAddHandler) find(id);
        
        if (handler != null) {
            dfProperties = handler.add(data, offset, totalLen, type, uri, flag);
        }
        return dfProperties;
    }
    
    /**
     * Depends on registerPreExecNotify having stored a handler first; the field is used without a
     * null check.
     */
    public int onPreExecNode(String nodeUri) {
        return _preExecHandler.onPreExecuteNode(nodeUri);
    }

    /**
     * Forwards every argument unchanged to the handler stored by registerReplaceNotify, which must
     * have been called first.
     */
    public void onReplaceNode(String nodeUri,
                                        int inOffset,
                                        byte[] data,
                                        int dataLen,
                                        int totalSize,
                                        String contentType,
                                        String correlator,
                                        int inOriginator,
                                        int finalSession) {

        _replaceHandler.onReplaceNode(nodeUri, inOffset, data, dataLen, totalSize, contentType, 
                                correlator, inOriginator, finalSession);
    }


    
    /**
     * Returns the handler of the first entry with this id, or null when none matches. Because ids
     * are unique per registration, at most one entry should match.
     */
    public Object find(int id) 
    {
        Object o = null;
        
        for (int i = 0; i < _handlers.size(); i++) {
            NodeHandler nh = _handlers.get(i);
            if (nh._id == id) {
                o = nh._obj;
                break;
            }
        }
        return o;
    }

    /**
     * Compares by reference (==), not equals. handler is reset to null after each non-matching
     * entry, so the method returns null when nothing matches. Removing inside the loop is harmless
     * because the loop breaks at once.
     */
    public NodeHandler unregisterHandler(Object obj) 
    {
        NodeHandler handler = null;
        for (int i = 0; i < _handlers.size(); i++) {
            handler = _handlers.get(i);
            if (handler._obj == obj) {
                _handlers.remove(i);
                break;
            }
            handler = null;
        }
        return handler;
    }
      
    
    ////////////////////// Implementation ///////////////////////////////////////
    private VdmTreeProxy() { 
        // Native per-instance setup; it runs once for each instance getInstance creates.
        initInstance();
    } 

    public native String getProperty(String nodeUri, String prop) throws VdmException;
    public native void replaceProperty(String nodeUri, String prop, String value) throws VdmException;
    
    public native int getIntValue(String nodeUri) throws VdmException;
    public native void replaceIntValue(String nodeUri, int value) throws VdmException;
    
    public native String getStringValue(String nodeUri) throws VdmException;
    public native void replaceStringValue(String nodeUri, String data) throws VdmException;
    
    public native boolean getBoolValue(String nodeUri) throws VdmException;
    public native void replaceBoolValue(String nodeUri, boolean data) throws VdmException;

    public native int getBinValue(String nodeUri, byte[] buf, int size) throws VdmException;
    public native void replaceBinValue(String nodeUri, byte[] buf, int size) throws VdmException;
    
    public native String getExternalNodeUri() throws VdmException;
    
    public native String getACL(String nodeUri) throws VdmException;
    public native void replaceACL(String nodeUri, String data) throws VdmException;
    
    public native int addInteriorNode(String nodeUri, String external_node) throws VdmException;
    public native int addLeafNode(String nodeUri, String external_node, String def_format, byte[] data, int data_size) throws VdmException;
   
    public native int addInteriorChildNode(String parent_uri, String child_name, String external_node) throws VdmException;
    public native int addChildLeafNode(String parent_uri, String child_name, String external_node, String def_format, byte[] data, int data_size) throws VdmException;
    public native int deleteNode(String nodeUri) throws VdmException;

    public native void _registerPreExecNotify() throws VdmException;
	public native void _registerReplaceNotify() throws VdmException;
    
    /////////////////JNI Implementation /////////////////////////
    
    // Initialize JNI method IDs
    private static native void initIDs();
    static {      
        // Runs once when the class loads, before any instance or native method call.
        initIDs();
    }
   
    // Native method support 
    private native int _registerNodeIoHandler(String nodeUri, int id) throws VdmException;
    private native int _registerSubTreeIoHandler(String nodeUri, int id) throws VdmException;
    private native int _registerExecute(String nodeUri, int id) throws VdmException;
    private native int _registerDelete(String nodeUri, int id) throws VdmException;
    private native int _registerDeleteSubTree(String nodeUri, int id) throws VdmException;
    private native int _registerAdd(String nodeUri, int id) throws VdmException;
    private native int _registerAddSubTree(String nodeUri, int id) throws VdmException;
  
    public native void terminate();
    private native void initInstance();

    public native int writeToPersistentStorage() throws VdmException;
    
    
    /////////////////Private Member Data ///////////////////////
    private static int curId = 0;
}
