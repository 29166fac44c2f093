package com.zenriria.utils;

/**
 * Writes a number for the "adCode" report field as letters: each decimal digit d becomes the
 * letter 'a' + d, so 125 gives "bcf" and 0 gives "a"; a minus sign stays.
 */
public class AdCodeFormatUtil {

    public static String formatCharToString(int value) {
        String digits = String.valueOf(value);
        StringBuilder builder = new StringBuilder(digits.length());
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            builder.append(Character.isDigit(c) ? (char) ('a' + (c - '0')) : c);
        }
        return builder.toString();
    }
}
