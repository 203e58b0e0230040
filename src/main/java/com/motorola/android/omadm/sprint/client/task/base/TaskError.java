package com.motorola.android.omadm.sprint.client.task.base;

import com.renbevex.android.RbException;

/**
 * Convert error code to string representation.
 *
 */
public class TaskError {
    /**
     * Transfer the task error code to human readable String.
     * @param errorNumber Error number
     * @return String representation
     */
    public static String getDesc(int errorNumber) {
        String desc;
        switch(errorNumber) {
        // These six codes get names here instead of going to the engine's error enum.
        case 1000:
            desc = "AIRPLANE_MODE";
            break;
        case 1001:
            desc = "NO_DATA_NETWORK";
            break;
        case 1002:
            desc = "ROAMING_AND_DATA_OFF";
            break;
        case 1003:
            desc = "ACTIVATE_OTA_APN";
            break;
        case 1004:
            desc = "INTERNAL";
            break;
        case 1005:
            desc = "NO_PROFILE";
            break;
        // Any code outside 1000 to 1005 takes its name from the engine's error enum.
        default:
            desc = RbException.VdmError.fromInt(errorNumber).toString();
            break;
        }

        return desc;
    }
}
