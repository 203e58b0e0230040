package com.motorola.android.omadm.common.client.nia;

import android.util.Base64;

import com.motorola.android.omadm.common.internalshare.util.Utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
 * 
 * This class parses WBXML data sent from WAP PUSH.
 * 
 */

public class NIAParser {

    private static final String TAG = Utils.getShortClassName(NIAParser.class);

    private byte[] mData = null;
    private String mNonce = null;
    private String mPasswd = null;

    private int mVersion = -1;
    private UI_MODE_TYPE mUiMode = UI_MODE_TYPE.NOT_SPECIFIED;
    private INITIATOR_TYPE mInitiator = INITIATOR_TYPE.CLIENT;
    private int mSessionId = -1;
    private String mServerIdentifier = null;

    private final int DIGEST_LEN = 16;
    private final int HDR_LEN_BEFORE_SESSION_ID = 5;
    private final int SESSION_ID_LEN = 2;
    private final int IDENTIFIER_LEN = 1;
    private final int MINIMUM_LEN = 
        DIGEST_LEN + HDR_LEN_BEFORE_SESSION_ID + SESSION_ID_LEN + IDENTIFIER_LEN;

    /**
     * This enum defines UI MODE type.
     * 
     */
    public enum UI_MODE_TYPE {
        // 00: not specified:
        NOT_SPECIFIED,
        // 01: background,
        BACKGROUND,
        // 10: informative,
        INFORMATIVE,
        // 11: user interaction.
        USER_INTERACTION,
        // invalid
        INVALID;

        public static UI_MODE_TYPE generate(int value) {
            return ((value == 0) ? NOT_SPECIFIED :
                ((value == 1) ? BACKGROUND :
                    ((value == 2) ? INFORMATIVE :
                        ((value == 3) ? USER_INTERACTION : INVALID))));
        }
    }

    /**
     * This enum defines INITIATOR TYPE.
     * 
     */
    public enum INITIATOR_TYPE {
        // 0: Client
        CLIENT,
        // 1: Server
        SERVER,
        // INVALID
        INVALID;

        public static INITIATOR_TYPE generate(int value) {
            return ((value == 0) ? CLIENT :
                 ((value == 1) ? SERVER : INVALID));
        }
    }

    /**
     * Constructor that passes bytes stream from WAP PUSH,
     * which includes MD5 digest and trigger, nonce and password used to check
     * the validation of NIA.
     * 
     * @param data
     *            from WAP PUSH.
     * @param nonce
     *            client sent to server when it tries to get nonce from.
     * @param passwd
     *            client
     */
    public NIAParser(byte[] data, String nonce, String passwd) {
        mData = data;
        mNonce = nonce;
        mPasswd = passwd;
    }

    /**
     * Parse NIA trigger, and get field value.
     * 
     * @throws NIAParserException
     *             when parsing trigger, or when the digest does not match it.
     */
    public void parse() throws NIAParserException {
        if (mData == null || mData.length < MINIMUM_LEN || mNonce == null
                || mPasswd == null) {
            throw new NIAParserException("Wrong Data");
        }

        byte[] digest = new byte[DIGEST_LEN];

        byte[] trigger = new byte[mData.length - DIGEST_LEN];

        System.arraycopy(mData, 0, digest, 0, DIGEST_LEN);

        System.arraycopy(mData, DIGEST_LEN, trigger, 0,
                mData.length - DIGEST_LEN);

        this.parseTrigger(trigger);

        if (!Arrays.equals(digest, this.calculateDigest(trigger))) {
            throw new NIAParserException("wrong digest");
        }
    }

    // H(B64(H(server identifier:password)):nonce:B64(H(trigger))) with MD5 as H
    private byte[] calculateDigest(byte[] trigger) throws NIAParserException {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            String server = Base64.encodeToString(md5.digest((mServerIdentifier + ":" + mPasswd)
                    .getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            String notification = Base64.encodeToString(md5.digest(trigger), Base64.NO_WRAP);
            return md5.digest((server + ":" + mNonce + ":" + notification)
                    .getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new NIAParserException(e.toString());
        }
    }

    private void parseTrigger(byte[] trigger) throws NIAParserException {
        mVersion = ((trigger[0] & 0xff) << 2)
                + ((trigger[1] & 0xc0) >> 6);

        mUiMode = UI_MODE_TYPE.generate((trigger[1] & 0x30) >> 4);
        mInitiator = INITIATOR_TYPE.generate((trigger[1] & 0x08) >> 3);
        mSessionId = ((trigger[HDR_LEN_BEFORE_SESSION_ID] & 0xff) << 8)
                + (trigger[HDR_LEN_BEFORE_SESSION_ID + 1] & 0xff);

        int identifierLen = trigger[HDR_LEN_BEFORE_SESSION_ID + SESSION_ID_LEN] & 0xff;

        if (HDR_LEN_BEFORE_SESSION_ID + SESSION_ID_LEN + IDENTIFIER_LEN
                + identifierLen > trigger.length) {
            throw new NIAParserException("wrong trigger");
        }

        mServerIdentifier = new String(trigger, HDR_LEN_BEFORE_SESSION_ID
                + SESSION_ID_LEN + IDENTIFIER_LEN, identifierLen);
    }

    /**
     * @return DM version
     */
    public int getVersion() {
        return mVersion;
    }

    /**
     * @return UI_MODE_TYPE
     */
    public UI_MODE_TYPE getUiMode() {
        return mUiMode;
    }

    /**
     * @return INITIATOR_TYPE
     */
    public INITIATOR_TYPE getInitiator() {
        return mInitiator;
    }

    /**
     * @return Session ID
     */
    public int getSessionId() {
        return mSessionId;
    }

    /**
     * @return Server identifier
     */
    public String getServerIdentifier() {
        return mServerIdentifier;
    }
}
