/*
 * Reverses MD5Encode. It splits off the 4-character salt, then Base64-decodes and decrypts the
 * rest. The result is accepted only when its first 16 characters match a check recomputed from the
 * remainder and the key.
 */
package com.daldara.game.common.code.impl;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reads a text made by {@link MD5Encode#authEncode}; a wrong key or a damaged text gives "".
 */
public class MD5Decode {

    public String authcodeDecode(String text, String key) {
        // A text of 4 characters or fewer holds at most a salt, so it gives "".
        if (text == null || key == null || text.length() <= MD5Encode.SALT_LENGTH) {
            return "";
        }
        try {
            String salt = text.substring(0, MD5Encode.SALT_LENGTH);
            // Text that is not valid Base64 throws IllegalArgumentException, caught below.
            byte[] cipher = Base64.decode(text.substring(MD5Encode.SALT_LENGTH), MD5Encode.FLAGS);
            String plain = new String(MD5Encode.crypt(cipher, key, salt), StandardCharsets.UTF_8);
            if (plain.length() < 16) {
                return "";
            }
            String body = plain.substring(16);
            return MD5Encode.check(body, key).equals(plain.substring(0, 16)) ? body : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
