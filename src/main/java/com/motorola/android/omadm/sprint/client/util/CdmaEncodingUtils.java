package com.motorola.android.omadm.sprint.client.util;

import com.motorola.android.omadm.common.internalshare.log.LogExt;

/**
 * CDMA related encoding/decoding utilities.
 */
public class CdmaEncodingUtils {
    private static String TAG = "CdmaEncodingHelper";

    /**
     * get MSID from an byte array
     * 
     * @param namBytes NAM byte array; it is reversed in place
     * @return the MSID, or null if the array is null or shorter than 7 bytes
     */
    public static String getMsid(byte[] namBytes) {
        // namBytes is reversed in place, so reversedByteArray[length - 1 - k] is the caller's
        // original byte k. Every field below comes from original bytes 0 to 6, whatever the array
        // length.
        String result = null;

        // Minumum byte length is 7 -- 56bits
        if ((namBytes == null) || (namBytes.length < 7)) {
            // leave result from above as null
        } else {
            // log full byte array as a string
            StringBuffer byteArrayStringBuffer = new StringBuffer();
            for (int i = 0; i < namBytes.length; i++) {
                byteArrayStringBuffer.append(" ").append(getFixedLenBinaryStr(namBytes[i], 8));
            }
            LogExt.d(TAG, "byteArrayString is " + byteArrayStringBuffer.toString());

            // reverse the byte array
            byte[] reversedByteArray = reverseByteArray(namBytes);

            // log the reversed byte array
            StringBuffer reversedByteArrayStringBuffer = new StringBuffer();
            for (int i = 0; i < reversedByteArray.length; i++) {
                reversedByteArrayStringBuffer.append(" ").append(
                        getFixedLenBinaryStr(reversedByteArray[i], 8));
            }
            LogExt.d(TAG, "reversedByteArrayString is "
                    + reversedByteArrayStringBuffer.toString());

            // define variables
            int MCC_M;
            int IMSI_M_11_12;
            int IMSI_M_S2;
            int IMSI_M_S1_0;
            int IMSI_M_S1_1;
            int IMSI_M_S1_2;
            String MCC_M_Str;
            String IMSI_M_11_12_Str;
            String IMSI_M_S2_Str;
            String IMSI_M_S1_0_Str;
            String IMSI_M_S1_1_Str;
            String IMSI_M_S1_2_Str;

            // get each fields of IMSI_M
            // use reversed byte array to get all the fields
            MCC_M = ((reversedByteArray[reversedByteArray.length - 1 - 1] & 63) << 4)
                    + ((reversedByteArray[reversedByteArray.length - 1] & 240) >> 4);
            // 7 bits: the low 5 bits of byte 2, then the top 2 bits of byte 1.
            IMSI_M_11_12 = ((reversedByteArray[reversedByteArray.length - 1 - 2] & 31) << 2)
                    + ((reversedByteArray[reversedByteArray.length - 1 - 1] & 192) >> 6);
            // 10 bits: the low 7 bits of byte 3, then the top 3 bits of byte 2.
            IMSI_M_S2 = ((reversedByteArray[reversedByteArray.length - 1 - 3] & 127) << 3)
                    + ((reversedByteArray[reversedByteArray.length - 1 - 2] & 224) >> 5);
            // 10 bits: bit 0 of byte 5, all of byte 4, then the top bit of byte 3.
            IMSI_M_S1_0 = ((reversedByteArray[reversedByteArray.length - 1 - 5] & 1) << 9)
                    + ((reversedByteArray[reversedByteArray.length - 1 - 4] & 255) << 1)
                    + ((reversedByteArray[reversedByteArray.length - 1 - 3] & 128) >> 7);
            // 4 bits, bits 1 to 4 of byte 5, range 0..15. Together with the fields on either side,
            // byte 5 is fully used.
            IMSI_M_S1_1 = (reversedByteArray[reversedByteArray.length - 1 - 5] & 30) >> 1;
            // 10 bits: the low 7 bits of byte 6, then the top 3 bits of byte 5.
            IMSI_M_S1_2 = ((reversedByteArray[reversedByteArray.length - 1 - 6] & 127) << 3)
                    + ((reversedByteArray[reversedByteArray.length - 1 - 5] & 224) >> 5);

            // convert them to string
            MCC_M_Str = String.format("%03d", MCC_M);

            IMSI_M_11_12_Str = String.format("%02d", IMSI_M_11_12);

            IMSI_M_S2_Str = String.format("%03d", IMSI_M_S2);

            IMSI_M_S1_0_Str = String.format("%03d", IMSI_M_S1_0);

            // A value of 10 stands for the digit 0. plus1 leaves one-character strings unchanged,
            // so this digit is not shifted.
            if (IMSI_M_S1_1 == 10) {
                IMSI_M_S1_1_Str = "0";
            } else {
                IMSI_M_S1_1_Str = IMSI_M_S1_1 + "";
            }

            IMSI_M_S1_2_Str = String.format("%03d", IMSI_M_S1_2);

            // calculate real string value by adding digits by 1
            MCC_M_Str = plus1(MCC_M_Str);
            IMSI_M_11_12_Str = plus1(IMSI_M_11_12_Str);
            IMSI_M_S2_Str = plus1(IMSI_M_S2_Str);
            IMSI_M_S1_0_Str = plus1(IMSI_M_S1_0_Str);
            IMSI_M_S1_1_Str = plus1(IMSI_M_S1_1_Str);
            IMSI_M_S1_2_Str = plus1(IMSI_M_S1_2_Str);

            // debug
            LogExt.d(TAG, MCC_M_Str + "-" + IMSI_M_11_12_Str + "-" + IMSI_M_S2_Str + "-"
                    + IMSI_M_S1_0_Str + "-" + IMSI_M_S1_1_Str + "-" + IMSI_M_S1_2_Str);

            // IMSI_M_S
            result = IMSI_M_S2_Str + IMSI_M_S1_2_Str + IMSI_M_S1_1_Str
                    + IMSI_M_S1_0_Str;
        }
        return result;
    }

    /**
     * add 1 to each digit of a String, which may represents a digit or digits; strings shorter
     * than 2 are returned unchanged
     * 
     * @param input input String
     * @return the converted String
     */
    private static String plus1(String input) {
        // A string shorter than 2 is returned as it is. Characters other than '0' to '9' are kept
        // unchanged.
        String result = input;
        // skip if the string length is smaller than 2
        if (input.length() >= 2) {
            char[] inputCharArray = input.toCharArray();
            for (int i = 0; i < inputCharArray.length; i++) {
                if (inputCharArray[i] >= '0' && inputCharArray[i] <= '8') {
                    inputCharArray[i] = (char) (inputCharArray[i] + 1);
                } else if (inputCharArray[i] == '9') {
                    inputCharArray[i] = '0';
                }
            }
            result = new String(inputCharArray);
        }
        return result;
    }

    /**
     * reverse a byte array in place
     * 
     * @param byteArray byte array
     * @return the reversed byte array
     */
    private static byte[] reverseByteArray(byte[] byteArray) {
        // The array is modified and also returned. With an odd length, the middle byte stays in
        // place.
        for (int i = 0; i < byteArray.length / 2; i++) {
            byte tempByte = byteArray[i];
            byteArray[i] = byteArray[byteArray.length - 1 - i];
            byteArray[byteArray.length - 1 - i] = tempByte;
        }
        return byteArray;
    }

    /**
     * get MDN from an byte array
     * 
     * @param byteArray MDN byte array; it is reversed in place
     * @return mdn
     */
    public static String getMdn(byte[] byteArray) {
        String result = null;
        if (byteArray == null || byteArray.length == 0) {
            // leave result as null
        } else {
            // reverse the byte array
            byte[] reversedByteArray = reverseByteArray(byteArray);

            // get digit count
            int digitCount = reversedByteArray[reversedByteArray.length - 1] & 15;

            // check byte array length to make sure the digit count is correct
            if (reversedByteArray.length != (((digitCount + 1) / 2) + (((digitCount + 1) % 2 == 0) ? 0
                    : 1))) {
                // On a mismatch the result is null, but the caller's array has still been
                // reversed.
                LogExt.e(TAG, "Digit numbers doesn't match byte array length");
            } else {
                // calculate all the digits
                byte[] mdnBytes = new byte[digitCount];
                int byteIndex;
                int deviation;
                for (int i = 0; i < mdnBytes.length; i++) {
                    // Nibble order in the original array: byte 0 low is the count, byte 0 high is
                    // digit 0, byte 1 low is digit 1, byte 1 high is digit 2, and so on.
                    byteIndex = (i + 1) / 2;
                    deviation = (i + 1) % 2;
                    if (deviation == 0) {
                        // low nibble
                        mdnBytes[i] = (byte) (reversedByteArray[reversedByteArray.length - 1
                                - byteIndex] & 0x0F);
                    } else {
                        // high nibble
                        mdnBytes[i] = (byte) ((reversedByteArray[reversedByteArray.length - 1
                                - byteIndex] & 0xF0) >> 4);
                    }
                }

                // pack mdn string
                StringBuffer mdnInStringBuffer = new StringBuffer();
                for (int i = 0; i < mdnBytes.length; i++) {
                    mdnInStringBuffer.append(String.format("%1d", mdnBytes[i]));
                }

                result = mdnInStringBuffer.toString();
            }
        }
        return result;
    }

    /**
     * get fixed length binary string from an int value
     * 
     * @param intValue value to convert
     * @param bitCount length of the returned string
     * @return the lowest bits, left padded with zeros
     */
    private static String getFixedLenBinaryStr(int intValue, int bitCount) {
        // A negative byte is sign-extended to a 32-bit string, so substring keeps the low
        // bitCount bits. For example, (byte) 0xA5 gives "10100101", and 5 gives "00000101".
        String binaryStr = Integer.toBinaryString(intValue);
        String result = "";
        if (binaryStr.length() >= bitCount) {
            result = binaryStr.substring(binaryStr.length() - bitCount);
        } else {
            StringBuilder tempSb = new StringBuilder();
            for (int i = 0; i < bitCount - binaryStr.length(); i++) {
                tempSb.append("0");
            }
            tempSb.append(binaryStr);
            result = tempSb.toString();
        }
        return result;
    }
}
