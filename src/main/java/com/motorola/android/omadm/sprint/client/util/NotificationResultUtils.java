package com.motorola.android.omadm.sprint.client.util;

import com.motorola.android.omadm.common.externalinterface.dataservice.NotificationResult;
import com.motorola.android.omadm.common.internalshare.log.LogExt;
import com.motorola.android.omadm.common.internalshare.util.Utils;

public class NotificationResultUtils {
    private static final String TAG = Utils.getShortClassName(NotificationResultUtils.class);
    
    /** 
     * Return a combined notification result from individual notification results
     */
    public static NotificationResult getCombinedResult(NotificationResult[] results) {
        LogExt.logEnterMethod(TAG);
        NotificationResult finalResult = null;
        // An empty array returns null. The returned object is the first element itself, and
        // combine is also called with that element as its own argument.
        for (NotificationResult nre : results) {
            if (finalResult == null) {
                // set finalResult to value from first structure in array
                finalResult = nre;
            }
            finalResult.combine(nre);
        }
        return finalResult;
    }
    
}
