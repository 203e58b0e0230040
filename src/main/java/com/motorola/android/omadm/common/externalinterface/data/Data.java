package com.motorola.android.omadm.common.externalinterface.data;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * A DM node value: the node URI, the value bytes and their type. toString() is the stored form,
 * three length-prefixed fields (key, type name, value bytes in Base64), which Data(String) reads
 * back.
 */
public class Data {

    private final String mKey;

    private final byte[] mValue;

    private final ValueType mType;

    public Data(String key, byte[] value, ValueType type) {
        mKey = key;
        mValue = value.clone();
        mType = type;
    }

    /**
     * A B64 value is given as Base64 text, any other as plain text.
     */
    public Data(String key, String value, ValueType type) {
        this(key, (type == ValueType.B64) ? Base64.decode(value, Base64.NO_WRAP)
                : value.getBytes(StandardCharsets.UTF_8), type);
    }

    /**
     * Rebuilds a Data from its toString() form. Fields after the third are left to subclasses.
     */
    public Data(String str) {
        this(DataUtils.getFields(str));
    }

    private Data(String[] fields) {
        this(fields[0], Base64.decode(fields[2], Base64.NO_WRAP), ValueType.valueOf(fields[1]));
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return (mType == ValueType.B64) ? Base64.encodeToString(mValue, Base64.NO_WRAP)
                : new String(mValue, StandardCharsets.UTF_8);
    }

    /**
     * @return a copy, so callers may change it
     */
    public byte[] getValueBytes() {
        return mValue.clone();
    }

    public ValueType getType() {
        return mType;
    }

    @Override
    public String toString() {
        String type = mType.name();
        String value = Base64.encodeToString(mValue, Base64.NO_WRAP);
        return DataUtils.getFixedLenStr(mKey.length()) + mKey
                + DataUtils.getFixedLenStr(type.length()) + type
                + DataUtils.getFixedLenStr(value.length()) + value;
    }
}
