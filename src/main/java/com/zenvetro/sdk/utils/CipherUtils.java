/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the 16-byte digest as 32 lowercase hex
 * characters.
 */
package com.zenvetro.sdk.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CipherUtils {

    public static String md5(String data) {
        byte[] value = null;
        try {
            value = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder strValue = new StringBuilder(value.length * 2);
        for (byte aValue : value) {
            // Masking maps a signed byte to 0–255 (-1 becomes 255, "ff"), and values below 16 get
            // a leading zero, so 10 is written "0a".
            int tmp = aValue & 0x000000FF;
            if (tmp < 0x00000010) {
                strValue.append("0");
            }
            strValue.append(Integer.toHexString(tmp));
        }
        return strValue.toString();
    }
}
