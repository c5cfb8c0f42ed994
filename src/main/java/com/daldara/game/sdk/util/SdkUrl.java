package com.daldara.game.sdk.util;

import com.daldara.game.common.util.Md5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the user-center addresses from one base address, set by the system property
 * "daldara.sdk.url" and otherwise the release address.
 */
public class SdkUrl {
    public static boolean DEBUG = false;
    public static final String BASE_URL_PROPERTY = "daldara.sdk.url";
    private static final String RELEASE_BASE_URL = "https://ucenter.api.example";

    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, RELEASE_BASE_URL);
    }

    public static String getNewUserUrl(String path) {
        return getBaseUrl() + path;
    }

    /**
     * @return MD5 of "k1=v1&k2=v2...&key=KEY" over the fields sorted by name, leaving out sign and
     * empty values
     */
    public static String sign(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(entry.getKey()) && entry.getValue() != null) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        return Md5.MD5(sb.append("key=").append(key).toString());
    }

    /**
     * @return the fields as a URL query string, ending with their sign under key
     */
    public static String genParamsStr(Map<String, String> params, String key) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (!"sign".equals(entry.getKey()) && entry.getValue() != null) {
                    sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.append("sign=").append(sign(params, key)).toString();
    }
}
