/*
 * Treats null and zero-length strings as empty; every other object counts as non-empty.
 */
package com.dordevex.smarttools.nova.waypointes.common.util;

public class WWUtil {

    public static boolean isEmpty(Object obj) {
        return obj == null || (obj instanceof String && ((String) obj).length() == 0);
    }
}
