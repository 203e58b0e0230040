package com.motorola.android.omadm.sprint.externalinterface.overlay;

import android.content.ContentResolver;
import android.net.Uri;

import com.motorola.android.omadm.common.externalinterface.dataservice.DataProviderAdapter;

/**
 * Writes node values into the overlay store, the data service's provider of the values a
 * successful session set.
 */
public class OverlayDataProviderAdapter extends DataProviderAdapter {

    public OverlayDataProviderAdapter(ContentResolver resolver) {
        super(resolver, Uri.parse("content://omadm.overlay"));
    }
}
