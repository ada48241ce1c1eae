/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex characters, two per digest
 * byte.
 */
package com.valsafen.android.internal.util2;



import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Hasher {
    public final static Md5Hasher INSTANCE = new Md5Hasher();

    public static String md5(String key) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // A missing MD5 algorithm is rethrown unchecked.
            throw new RuntimeException(e);
        }
        byte[] digest = md.digest(key.getBytes(StandardCharsets.UTF_8));
        StringBuilder hexDigest = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // b & 0xFF maps the signed byte to 0–255; values below 16 give one digit, so a zero is
            // prepended, e.g. 10 becomes "0a".
            String hex = Integer.toString(b & 0xFF, 16);
            if (hex.length() < 2) {
                hexDigest.append("0");
            }
            hexDigest.append(hex);
        }
        return hexDigest.toString();
    }
}
