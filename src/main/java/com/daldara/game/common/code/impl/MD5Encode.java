package com.daldara.game.common.code.impl;

import android.util.Base64;

import com.daldara.game.common.util.Md5;

import java.nio.charset.StandardCharsets;

/**
 * Keyed, reversible encoding read back by {@link MD5Decode}: a random 4-character salt, then the
 * URL-safe Base64 of a 16-character check followed by the text, RC4-crypted with a key drawn from the
 * secret key and the salt.
 */
public class MD5Encode {
    static final int SALT_LENGTH = 4;
    static final int FLAGS = Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE;

    public String authEncode(String text, String key) {
        String salt = Md5.MD5(System.nanoTime() + ":" + Math.random()).substring(0, SALT_LENGTH);
        byte[] plain = (check(text, key) + text).getBytes(StandardCharsets.UTF_8);
        return salt + Base64.encodeToString(crypt(plain, key, salt), FLAGS);
    }

    static String check(String text, String key) {
        return Md5.MD5(text + Md5.MD5(Md5.MD5(key).substring(16))).substring(0, 16);
    }

    static byte[] crypt(byte[] data, String key, String salt) {
        String keyA = Md5.MD5(Md5.MD5(key).substring(0, 16));
        byte[] cryptKey = (keyA + Md5.MD5(keyA + salt)).getBytes(StandardCharsets.US_ASCII);
        int[] box = new int[256];
        for (int i = 0; i < 256; i++) {
            box[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + box[i] + cryptKey[i % cryptKey.length]) & 0xff;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
        }
        byte[] out = new byte[data.length];
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xff;
            j = (j + box[i]) & 0xff;
            int tmp = box[i];
            box[i] = box[j];
            box[j] = tmp;
            out[n] = (byte) (data[n] ^ box[(box[i] + box[j]) & 0xff]);
        }
        return out;
    }
}
