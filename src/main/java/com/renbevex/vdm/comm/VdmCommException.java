package com.renbevex.vdm.comm;

import com.renbevex.android.RbException;

/**
 * A comm layer failure, carrying an engine error code.
 */
public class VdmCommException extends RbException {
    public final VdmError vdmCommError;

    public VdmCommException(VdmError error) {
        super(error.name());
        vdmCommError = error;
    }
}
