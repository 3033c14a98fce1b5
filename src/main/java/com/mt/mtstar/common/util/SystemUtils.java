/*
 * Detects Windows by whether the os.name property, lowercased, starts with "windows".
 */
package com.mt.mtstar.common.util;

public class SystemUtils {

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }
}
