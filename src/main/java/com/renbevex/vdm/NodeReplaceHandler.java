/*
 * Receives a Replace of a node's data, given as one piece at an offset within a total size.
 */
package com.renbevex.vdm;

/**
 * Told of a Replace.
 */
public interface NodeReplaceHandler {
    public void onReplaceNode(String nodeUri, int inOffset, byte[] data, int dataLen,
            int totalSize, String contentType, String correlator, int inOriginator,
            int finalSession);
}
