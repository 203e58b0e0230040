/*
 * Stand-in for the DM tree kept inside libvdmengine.so (the DM engine's native library): each
 * node's URI and format, read from the tree storage item (the app's Tree.xml: nested <node> and
 * <leaf> elements with <name> and <format>), and changed by the server's Add and Delete.
 */
package standin.engine;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

class NodeTable {

    /** URI -> format ("node" for an interior node) */
    private final Map<String, String> mFormats = new TreeMap<>();

    /** Reads the tree; the first node or leaf is the root and keeps its own name (e.g. "."). */
    static NodeTable parse(final byte[] xml) throws Exception {
        NodeTable table = new NodeTable();
        Element doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml)).getDocumentElement();
        table.walk(isNode(doc) ? doc : (Element) doc.getElementsByTagName("node").item(0), null);
        return table;
    }

    private static boolean isNode(final Node n) {
        return n.getNodeName().equals("node") || n.getNodeName().equals("leaf");
    }

    private void walk(final Element e, final String parentUri) {
        String name = text(e, "name");
        String uri = parentUri == null ? name : parentUri + "/" + name;
        String format = text(e, "format");
        mFormats.put(uri,
                e.getNodeName().equals("node") ? "node" : format == null ? "chr" : format);
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (isNode(c)) {
                walk((Element) c, uri);
            }
        }
    }

    private static String text(final Element e, final String child) {
        for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c.getNodeName().equals(child)) {
                return c.getTextContent().trim();
            }
        }
        return null;
    }

    synchronized String format(final String uri) {
        return mFormats.get(uri);
    }

    synchronized void add(final String uri, final String format) {
        mFormats.put(uri, format);
    }

    /** The node and everything below it, deepest first; empty when there is no such node. */
    synchronized List<String> subtree(final String uri) {
        List<String> nodes = new ArrayList<>();
        if (mFormats.containsKey(uri)) {
            for (String u : mFormats.keySet()) {
                if (u.startsWith(uri + "/")) {
                    nodes.add(0, u);
                }
            }
            nodes.add(uri);
        }
        return nodes;
    }

    /** Removes the node and everything below it; false when there is no such node. */
    synchronized boolean remove(final String uri) {
        List<String> nodes = subtree(uri);
        mFormats.keySet().removeAll(nodes);
        return !nodes.isEmpty();
    }

    /** The names of the node's children, joined by "/" as a Get of an interior node answers. */
    synchronized String children(final String uri) {
        StringBuilder sb = new StringBuilder();
        for (String u : mFormats.keySet()) {
            if (u.startsWith(uri + "/") && u.indexOf('/', uri.length() + 1) < 0) {
                sb.append(sb.length() > 0 ? "/" : "").append(u.substring(uri.length() + 1));
            }
        }
        return sb.toString();
    }
}
