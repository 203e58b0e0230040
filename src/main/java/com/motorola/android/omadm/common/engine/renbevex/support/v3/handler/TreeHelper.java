package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import com.motorola.android.omadm.common.externalinterface.data.ValueType;
import com.renbevex.vdm.VdmException;

/**
 * Define operation on device tree.
 * 
 */
public interface TreeHelper {

    /**
     * get data type of a node.
     * 
     * @param uri which points to a node.
     */
    public ValueType getTypeOfNode(String uri) throws VdmException;

    /**
     * get data type from string to {@code com.motorola.android.omadm.common.externalinterface.data.ValueType}
     * 
     * @param val such as chr, int, ...
     */
    public ValueType getTypeFromString(String val) throws VdmException;

}
