package com.motorola.android.omadm.common.externalinterface.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Length-prefixed fields: each field is written as getFixedLenStr(field.length()) followed by the
 * field itself.
 */
public class DataUtils {

    private static final int PREFIX_LENGTH = 8;

    /**
     * @return the length as a zero-padded decimal of PREFIX_LENGTH digits
     */
    public static String getFixedLenStr(int length) {
        return String.format(Locale.US, "%0" + PREFIX_LENGTH + "d", length);
    }

    /**
     * Splits text built of length-prefixed fields back into the fields, in order.
     */
    public static String[] getFields(String content) {
        List<String> fields = new ArrayList<String>();
        int index = 0;
        while (index < content.length()) {
            int start = index + PREFIX_LENGTH;
            int end = start + Integer.parseInt(content.substring(index, start));
            fields.add(content.substring(start, end));
            index = end;
        }
        return fields.toArray(new String[fields.size()]);
    }
}
