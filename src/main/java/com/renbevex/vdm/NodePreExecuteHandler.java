package com.renbevex.vdm;

/**
 * Told before an Exec runs.
 */
public interface NodePreExecuteHandler {
    public int onPreExecuteNode(String nodeUri);
}
