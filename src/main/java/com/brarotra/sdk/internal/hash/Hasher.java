/*
 * Turns a string into a short key: the MD5 digest of its default-charset bytes, read as a signed
 * BigInteger, made non-negative and written in base 36.
 */
package com.brarotra.sdk.internal.hash;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hasher {
    public String hash(String data) {
        byte[] hash = digest(data.getBytes());
        return new BigInteger(hash).abs().toString(36);
    }

    private byte[] digest (byte[] input) {
        byte[] result = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(input);
            result = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }
}
