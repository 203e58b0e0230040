package com.renbevex.vdm;

import com.renbevex.android.RbException;

/**
 * Checked exception of the vDM engine, carrying its error code.
 */
public class VdmException extends RbException {

    private final VdmError _error;

    public VdmException(VdmError error) {
        super(error.name());
        _error = error;
    }

    /**
     * A message-only exception carries INTERNAL, so getError() is never null.
     */
    public VdmException(String message) {
        super(message);
        _error = VdmError.INTERNAL;
    }

    public VdmError getError() {
        return _error;
    }
}
