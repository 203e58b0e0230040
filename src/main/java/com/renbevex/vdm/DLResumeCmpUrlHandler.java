package com.renbevex.vdm;

/**
 * Decides whether a resumed download URL is the same as the old one.
 */
interface DLResumeCmpUrlHandler {
    boolean isSameUrl(String oldUrl, String newUrl);
}
