package com.renbevex.android;

/**
 * Base of the engine's exceptions; holds the engine error codes.
 */
public class RbException extends Exception {

    /**
     * Engine error codes. 0 is success and is no constant; the values stay clear of the client's
     * own task codes 1000-1005.
     */
    public enum VdmError {
        INTERNAL(1),
        INVALID_INPUT_PARAM(2),
        STORAGE_READ(3),
        STORAGE_WRITE(4),
        ALERT_MISSING_DATA(5),
        AUTHENTICATION(6),
        CANCEL(7),
        SHUTTING_DOWN(8);

        public final int val;

        VdmError(int val) {
            this.val = val;
        }

        /**
         * Returns the constant with this value; an unknown value gives INTERNAL, never null.
         */
        public static VdmError fromInt(int val) {
            for (VdmError error : values()) {
                if (error.val == val) {
                    return error;
                }
            }
            return INTERNAL;
        }
    }

    public RbException(String message) {
        super(message);
    }
}
