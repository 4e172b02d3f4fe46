/*
 * Stand-in for the platform's StringUtils, handing on to commons-lang3.
 */
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isNotEmpty(String text) {
        return org.apache.commons.lang3.StringUtils.isNotEmpty(text);
    }

    public static String join(Object[] parts, String separator) {
        return org.apache.commons.lang3.StringUtils.join(parts, separator);
    }
}
