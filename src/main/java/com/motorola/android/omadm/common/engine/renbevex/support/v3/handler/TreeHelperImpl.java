/*
 * Maps a node's Format property, read through a new VdmTree, to a ValueType based on the
 * property's leading text.
 */
package com.motorola.android.omadm.common.engine.renbevex.support.v3.handler;

import com.motorola.android.omadm.common.externalinterface.data.ValueType;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;
import com.renbevex.vdm.VdmException;
import com.renbevex.vdm.VdmTree;

public class TreeHelperImpl implements TreeHelper {
    private static final String TAG = Utils.getShortClassName(TreeHelperImpl.class);

    @Override
    public ValueType getTypeOfNode(String uri) throws VdmException {
        LogExt.logEnterMethod(TAG, uri);
        String format = new VdmTree().getProperty(uri, "Format");
        LogExt.d(TAG, "format is " + format);
        return getTypeFromString(format);
    }

    /**
     * Tests prefixes in order. Null gives CHR, and "chr", "int", "bin", "bool" and "node" map by
     * prefix, with "bin" becoming B64, so "binary" gives B64 and "integer" gives INT. Blank text
     * is tested only after the prefixes and also gives CHR. Anything else, including a known
     * prefix preceded by spaces, throws VdmException.
     */
    @Override
    public ValueType getTypeFromString(String val) throws VdmException {
        ValueType type = ValueType.CHR;

        if (val == null) {
            type = ValueType.CHR;
        } else if (val.startsWith("chr")) {
            type = ValueType.CHR;
        } else if (val.startsWith("int")) {
            type = ValueType.INT;
        } else if (val.startsWith("bin")) {
            type = ValueType.B64;
        } else if (val.startsWith("bool")) {
            type = ValueType.BOOL;
        } else if (val.startsWith("node")) {
            type = ValueType.NODE;
        } else if (val.trim().length() == 0) {
            type = ValueType.CHR;
        } else {
            // ddf simil xml has wrong format, an empty text is considered valid
            throw new VdmException("fail to get type of " + val);
        }

        return type;
    }
}
