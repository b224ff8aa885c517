/*
 * Builds random strings of ASCII letters and digits from a shared SecureRandom.
 */
package com.galvenex.xyzw.utils.crypto.algorithm;

import java.security.SecureRandom;

public class RandomStrings {
    public static SecureRandom random = new SecureRandom();

    public static String randomString(int length) {
        StringBuilder randomStr = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Each position is a digit or a letter with equal odds, and a letter is upper or lower
            // case with equal odds, so each digit has chance 1/20 and each letter 1/104; a length
            // of zero or less gives "".
            if ((random.nextInt(2) % 2 == 0)) {
                int choice = (random.nextInt(2) % 2 == 0) ? 65 : 97;
                randomStr.append((char) (choice + random.nextInt(26)));
            } else {
                randomStr.append(Integer.toString(random.nextInt(10)));
            }
        }
        return randomStr.toString();
    }
}
