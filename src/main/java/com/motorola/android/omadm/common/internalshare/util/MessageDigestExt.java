/*
 * Hashes a whole stream with the chosen algorithm, reading it in 512-byte blocks until read
 * returns -1.
 */
package com.motorola.android.omadm.common.internalshare.util;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestExt
{
    private MessageDigest mDigest = null;

    public MessageDigestExt(String algorithm) throws NoSuchAlgorithmException
    {
        ArgumentUtils.checkForContent(algorithm);
        mDigest = MessageDigest.getInstance(algorithm);
    }

    public String digestToB64(InputStream inputStream) throws IOException
    {
        ArgumentUtils.checkForNull(inputStream);
        // Unpadded, unwrapped Base64: a 16-byte MD5 becomes 22 characters instead of 24.
        return Base64.encodeToString(digest(inputStream), Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public byte[] digest(InputStream inputStream) throws IOException
    {
        ArgumentUtils.checkForNull(inputStream);
        byte[] inputBuffer = new byte[512];
        int readNum = -1;
        while ((readNum = inputStream.read(inputBuffer)) >= 0)
        {
            mDigest.update(inputBuffer, 0, readNum);
        }
        // digest resets the MessageDigest, so one instance can hash further streams.
        return mDigest.digest();
    }
}
