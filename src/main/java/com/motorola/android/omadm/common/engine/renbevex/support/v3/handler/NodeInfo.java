package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import java.util.ArrayList;
import java.util.List;

/**
 * class storing the node information. A tree is built by the hierarchy of parent and children
 * nodes.
 */
public class NodeInfo {

    // the uri of the node.
    private String mUri = null;

    /* whether the node is a leaf node */
    private boolean mIsLeaf = false;

    // the access rights of the node.
    private boolean mCanGet = false;
    private boolean mCanReplace = false;
    private boolean mCanExec = false;
    private boolean mCanAdd = false;
    private boolean mCanDelete = false;

    /* the format of the node value. */
    private FormatType mFormat = FormatType.CHR;

    /* pointing to parent Node, so as to create a tree structure */
    private NodeInfo mParent = null;

    /* storing the children */
    private List<NodeInfo> mChildren = new ArrayList<NodeInfo>();

    /**
     * The leaf flag is fixed at construction and has no setter. All rights start false and the
     * format starts as CHR.
     */
    NodeInfo(boolean isLeaf) {
        mIsLeaf = isLeaf;
    }

    /**
     * set the parent node
     * 
     * @param parent the parent other than the node itself.
     */
    public void setParent(NodeInfo parent) {
        this.mParent = parent;
    }

    /**
     * @return the parent node. Null will be return if no parent has been set.
     */
    public NodeInfo getParent() {
        return this.mParent;
    }

    /**
     * add child node
     * 
     * @param child node with hierarchy below.
     */
    public void addChild(NodeInfo child) {
        // The child's parent is not set here; setParent must be called separately. Duplicates are
        // accepted.
        this.mChildren.add(child);
    }

    /**
     * @return the children, an empty list if there are none.
     */
    public List<NodeInfo> getChildren() {
        // The live list is returned, so changes made by the caller alter this node's children.
        return this.mChildren;
    }

    /**
     * set the uri of the node.
     * 
     * @param uri uri of node
     * @return the given uri
     */
    public String setUri(String uri) {
        // Returns the given uri so the call can be used inline.
        this.mUri = uri;
        return uri;
    }

    /**
     * @return the uri of the node.
     */
    public String getUri() {
        return this.mUri;
    }

    public static enum FormatType {
        INT, BIN, CHR, BOOL
    };
    

    public void setFormat(String format) {
        // Matching is exact and case-sensitive. An unknown string keeps the previous format, and a
        // null format throws NullPointerException.
        if (format.equals("int")) {
            mFormat = FormatType.INT;
        } else if (format.equals("bin")) {
            mFormat = FormatType.BIN;
        } else if (format.equals("chr")) {
            mFormat = FormatType.CHR;
        } else if (format.equals("bool")) {
            mFormat = FormatType.BOOL;
        }
    }

    public boolean isLeaf() {
        return this.mIsLeaf;
    }

    /**
     * set Get so as to indicate whether the right is supported
     * 
     * @param canGet indication of get
     */
    public void setCanGet(boolean canGet) {
        mCanGet = canGet;
    }

    /**
     * get Get so as to indicate whether the right is supported
     * 
     * @return canGet indication of get
     */
    public boolean canGet() {
        return mCanGet;
    }

    public void setCanReplace(boolean canReplace) {
        mCanReplace = canReplace;
    }

    public boolean canReplace() {
        return mCanReplace;
    }

    public void setCanExec(boolean canExec) {
        mCanExec = canExec;
    }

    public boolean canExec() {
        return mCanExec;
    }

    public void setCanAdd(boolean canAdd) {
        mCanAdd = canAdd;
    }

    public boolean canAdd() {
        return mCanAdd;
    }

    public void setCanDelete(boolean canDelete) {
        mCanDelete = canDelete;
    }

    public boolean canDelete() {
        return mCanDelete;
    }

    public boolean hasAccessControl() {
        // True as soon as any one of the five rights is set.
        return mCanAdd || mCanDelete || mCanExec || mCanGet || mCanReplace;
    }

    /**
     * Copy all of access control info from a source node to current node.
     * 
     * @param srcNode - source node
     */
    public void cloneAccessControl(NodeInfo srcNode) {
        // A null source leaves all five rights unchanged.
        if (srcNode != null) {
            this.setCanAdd(srcNode.canAdd());
            this.setCanDelete(srcNode.canDelete());
            this.setCanExec(srcNode.canExec());
            this.setCanGet(srcNode.canGet());
            this.setCanReplace(srcNode.canReplace());
        }
    }
}
