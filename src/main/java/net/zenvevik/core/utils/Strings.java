/*
 * String helpers for joining and capitalizing text and for null-tolerant checks and comparisons.
 */
package net.zenvevik.core.utils;

public class Strings {

    public static String join(String delimiter, Object... args) {
        // Null or empty args give ""; otherwise StringBuilder appends each argument as text, so
        // join(",", 1, null) gives "1,null".
        if (args == null || args.length == 0) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();
        sb.append(args[0]);

        for (int i = 1; i < args.length; i++) {
            sb.append(delimiter).append(args[i]);
        }

        return sb.toString();
    }

    public static String capitalize(String str) {
        // str must be non-null and non-empty, since substring(0, 1) needs a first character.
        return str.substring(0, 1).toUpperCase() + str.substring(1);
    }

    public static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrWhitespace(String str) {
        return isNullOrEmpty(str) || str.trim().length() == 0;
    }

    public static boolean isNullOrEqual(CharSequence s1, CharSequence s2) {
        // A null s1 counts as equal to anything; the equals used is s1's own, so a String never
        // equals a StringBuilder holding the same text.
        return s1 == null || s1.equals(s2);
    }

    public static boolean isNotNullAndEqual(CharSequence s1, CharSequence s2) {
        return s1 != null && s1.equals(s2);
    }

    public static String valueOrDefault(CharSequence value, CharSequence def) {
        // def must be non-null whenever value is null or empty.
        return isNullOrEmpty(value) ? def.toString() : value.toString();
    }
}
