/*
 * Holds a download's size and its text fields, stored in one array indexed by the Field enum.
 */
package com.renbevex.vdm;

public class DownloadDescriptor {
    public long size;
    /**
     * The COUNT sentinel's ordinal, 18, sizes the array, so each real field gets one slot, and
     * getField(COUNT) throws.
     */
    public String[] field = new String[Field.COUNT.ordinal()];

    public String getField(final Field idx) {
        return field[idx.ordinal()];
    }

    public enum Field {
        SIZE, OBJECT_URI, TYPE, NAME, VERSION, VENDOR, DESCRIPTION,
        INSTALL_NOTIFY_URI, NEXT_URL, INFO_URL, ICON_URI,
        INSTALL_PARAM, PRE_DOWNLOAD_MESSAGE, POST_DOWNLOAD_MESSAGE,
        POST_UPDATE_MESSAGE, PRE_DOWNLOAD_URL,
        POST_DOWNLOAD_URL, POST_UPDATE_URL, COUNT,
    }
}
