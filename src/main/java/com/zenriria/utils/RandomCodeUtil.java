package com.zenriria.utils;

import java.security.SecureRandom;

/**
 * Random tails for report codes.
 */
public class RandomCodeUtil {

    /**
     * ASCII letters and digits only, so the result can sit between the "-" separators of adCode.
     */
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String randomAscii(int length) {
        StringBuilder builder = new StringBuilder(Math.max(0, length));
        for (int i = 0; i < length; i++) {
            builder.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
