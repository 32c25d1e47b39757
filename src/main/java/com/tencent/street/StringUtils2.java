/*
 * Counts null, empty and whitespace-only strings as empty; buildFallbackUrl relies on this.
 */
package com.tencent.street;

public class StringUtils2 {

    public static boolean isEmpty(String src) {
        return src == null || src.trim().length() == 0;
    }
}
