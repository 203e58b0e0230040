/*
 * Parses a device tree XML description with SAX into a NodeInfo tree, then sorts its nodes into
 * caller-supplied lists by permission. Nested node and leaf elements become NodeInfo objects
 * linked as parent and child. Their name and format children set the node's URI segment and
 * format, and get, replace, exec, add and delete children set permission flags on the innermost
 * open node. parseAll is the entry point: it stores the lists, runs the SAX pass, then walks the
 * tree from the root, building full paths and inheriting access control before filling the lists.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.ArgumentUtils;
import com.motorola.android.omadm.common.internalshare.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is used to parse configuration tree xml file.
 * 
 */
public class TreeParser extends DefaultHandler {

    private static final String TAG = Utils.getShortClassName(TreeParser.class);

    private InputStream mInputStream = null;

    /**
     * Leaves that allow Get or Replace. A null list for any category skips that category.
     */
    private List<NodeInfo> mIoList = null;

    private List<NodeInfo> mExecList = null;

    private List<NodeInfo> mAddList = null;

    private List<NodeInfo> mDeleteList = null;

    // implementation detail, below variables is for internal use.

    private NodeInfo mRootNode = null;

    /**
     * The innermost open node or leaf; it moves back to the parent when that element ends.
     */
    private NodeInfo mCurrentNode = null;

    /**
     * stack structure to keep previous element type.
     */
    private List<ElementType> mElementTypeList = new ArrayList<ElementType>();

    /**
     * Holds the text since the last start tag. Because each startElement clears it, a name
     * element's text is read whole at its end tag.
     */
    private StringBuffer mCurrentValue = new StringBuffer();

    public TreeParser(InputStream is) {
        ArgumentUtils.checkForNull(is);
        mInputStream = is;
    }

    public void parseAll(List<NodeInfo> ioList, List<NodeInfo> execList, List<NodeInfo> addList,
            List<NodeInfo> deleteList) throws TreeParseException {
        mIoList = ioList;
        mExecList = execList;
        mAddList = addList;
        mDeleteList = deleteList;
        // The tree must be complete before the walk, since full URIs are built from the root down.
        parse();
        generateNodeList(mRootNode);
    }

    /**
     * Pre-order walk: a node's parent already holds its full path when the node is visited, so a
     * root "A" with child "B" and grandchild "C" yields "A/B/C". The root keeps its name
     * unchanged. A node without its own access control copies its parent's, which has already
     * inherited by then, so rules pass down the whole path.
     */
    private void generateNodeList(NodeInfo node) {
        if (node != null) {
            if (node.getParent() != null) {
                node.setUri(node.getParent().getUri() + "/" + node.getUri());
                if (!node.hasAccessControl()) {
                    node.cloneAccessControl(node.getParent());
                }
            }

            printNodeInfo(node);
            if (mIoList != null) {
                // Only leaves go to the IO list; an inner node with Get is left out.
                if (node.isLeaf() && (node.canGet() || node.canReplace())) {
                    mIoList.add(node);
                }
            }

            // A node may enter several lists, one for each permission it holds.
            if (mExecList != null && node.canExec()) {
                mExecList.add(node);
            }

            if (mDeleteList != null && node.canDelete()) {
                mDeleteList.add(node);
            }
            if (mAddList != null && node.canAdd()) {
                mAddList.add(node);
            }
            List<NodeInfo> children = node.getChildren();
            for (int i = 0; i < children.size(); i++) {
                generateNodeList(children.get(i));
            }
        }
    }

    private void printNodeInfo(NodeInfo node) {
        String tempStr = null;
        if (node.isLeaf()) {
            tempStr = "leaf: ";
        } else {
            tempStr = "node: ";
        }
        tempStr += node.getUri();
        if (node.canGet()) {
            tempStr += " Get ";
        }
        if (node.canReplace()) {
            tempStr += " Replace ";
        }
        if (node.canExec()) {
            tempStr += " Exec ";
        }
        if (node.canAdd()) {
            tempStr += " Add ";
        }
        if (node.canDelete()) {
            tempStr += " Delete ";
        }
        LogExt.d(TAG, tempStr);
    }

    private void parse() throws TreeParseException {
        SAXParserFactory sf = SAXParserFactory.newInstance();
        SAXParser sp = null;
        try {
            sp = sf.newSAXParser();
            // The parser calls back into this object. Exceptions of the three parser kinds are
            // wrapped in TreeParseException.
            sp.parse(new InputSource(mInputStream), this);
        } catch (ParserConfigurationException e) {
            throw new TreeParseException(e);
        } catch (SAXException e) {
            throw new TreeParseException(e);
        } catch (IOException e) {
            throw new TreeParseException(e);
        }
    }

    /**
     * SAX may deliver one text run over several calls, which is why text is appended.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        mCurrentValue.append(new String(ch, start, length));
    }

    @Override
    public void startElement(String namespaceURI, String localName, String name, Attributes atts) throws SAXException {
        // Every element is pushed, with unknown ones pushed as OTHERS, so endElement can match
        // tags against the stack top.
        ElementType currentElementType = ElementType.generate(name);
        mElementTypeList.add(currentElementType);
        // The parent is captured before mCurrentNode is replaced by the new node.
        NodeInfo parentNode = null;
        if (currentElementType == ElementType.NODE || currentElementType == ElementType.LEAF) {
            parentNode = mCurrentNode;
        }
        mCurrentValue.delete(0, mCurrentValue.length());
        switch (currentElementType) {
        case NODE:
            mCurrentNode = new NodeInfo(false);
            break;
        case LEAF:
            mCurrentNode = new NodeInfo(true);
            break;
        case GET:
            mCurrentNode.setCanGet(true);
            break;
        case REPLACE:
            mCurrentNode.setCanReplace(true);
            break;
        case EXEC:
            mCurrentNode.setCanExec(true);
            break;
        case ADD:
            mCurrentNode.setCanAdd(true);
            break;
        case DELETE:
            mCurrentNode.setCanDelete(true);
            break;
        default:
            break;
        }

        if (currentElementType == ElementType.NODE || currentElementType == ElementType.LEAF) {
            if (parentNode != null) {
                parentNode.addChild(mCurrentNode);
            }

            // The first node or leaf seen becomes the root. A later top-level element has no open
            // parent and is not linked to it.
            if (mRootNode == null) {
                mRootNode = mCurrentNode;
            }
            mCurrentNode.setParent(parentNode);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String name) throws SAXException {
        ElementType tempElementType = ElementType.generate(name);
        // The end tag must match the element type on top of the stack.
        if (tempElementType != mElementTypeList.get(mElementTypeList.size() - 1)) {
            throw new SAXException("start element and end element doens't match");
        }

        switch (tempElementType) {
        case NAME:
            // Name and format apply to the innermost open node, using the text gathered since this
            // element's start tag.
            mCurrentNode.setUri(mCurrentValue.toString().trim());
            break;
        case FORMAT:
            mCurrentNode.setFormat(mCurrentValue.toString().trim());
            break;
        default:
            break;
        }

        mElementTypeList.remove(mElementTypeList.size() - 1);
        // Closing a node or leaf returns to its parent. Finding a leaf there means a node was
        // nested inside a leaf, which is rejected.
        if (tempElementType == ElementType.NODE || tempElementType == ElementType.LEAF) {
            mCurrentNode = mCurrentNode.getParent();

            if (mCurrentNode != null && mCurrentNode.isLeaf()) {
                throw new SAXException("Parent should not be leaf");
            }
        }
    }

    public enum ElementType {
        NODE, // node
        LEAF, // leaf
        NAME, // name
        FORMAT, // format
        GET, // get
        REPLACE, // replace
        EXEC, // exec
        ADD, // add
        DELETE, // delete
        OTHERS;

        /**
         * Matches exact lowercase tag names. Any other name, including a differently cased one,
         * maps to OTHERS.
         */
        public static ElementType generate(String value) {
            return value.equals("node") ? NODE :
                   value.equals("leaf") ? LEAF :
                   value.equals("name") ? NAME :
                   value.equals("format") ? FORMAT :
                   value.equals("get") ? GET :
                   value.equals("replace") ? REPLACE :
                   value.equals("exec") ? EXEC :
                   value.equals("add") ? ADD :
                   value.equals("delete") ? DELETE :
                   OTHERS;
        }
    }

    public static class TreeParseException extends Exception {
        private static final long serialVersionUID = -2609815879148437032L;

        public TreeParseException(Throwable tr) {
            super(tr);
        }
    }
}
