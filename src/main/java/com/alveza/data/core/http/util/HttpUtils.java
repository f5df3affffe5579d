/*
 * Builds form-encoded parameter strings and their byte form, turning an unsupported encoding into
 * an unchecked exception.
 */
package com.alveza.data.core.http.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {

    /**
     * k=v&k2=v2, keys and values URL-encoded in the given encoding; a null value is sent empty.
     */
    public static String encodeParameters(Map<String, String> params, String encoding) {
        StringBuilder sb = new StringBuilder();
        try {
            // Pairs follow the map's own iteration order, and an empty map yields an empty string;
            // for example {a="x y", b=null} in UTF-8 gives a=x+y&b=.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), encoding))
                        .append('=')
                        .append(URLEncoder.encode(value, encoding));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
        return sb.toString();
    }

    public static byte[] encodeParametersToBytes(Map<String, String> params, String encoding) {
        try {
            // The string is turned into bytes with the same encoding that was used to escape it.
            return encodeParameters(params, encoding).getBytes(encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + encoding, e);
        }
    }
}
