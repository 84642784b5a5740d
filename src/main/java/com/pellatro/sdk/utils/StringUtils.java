/*
 * True only for non-null strings with a non-blank character.
 */
package com.pellatro.sdk.utils;

public class StringUtils {
    public static boolean isStringValid(String s) {
        return s != null && s.trim().length() > 0;
    }
}
