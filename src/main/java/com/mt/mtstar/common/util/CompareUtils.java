/*
 * Compares dotted numeric version strings segment by segment.
 */
package com.mt.mtstar.common.util;

import java.math.BigInteger;

public class CompareUtils {

    /**
     * 版本号(如1.00.0013.01)逐段按数值比较，缺少的段视为0；任一方不是以“.”分隔的数字时返回false
     */
    public static boolean isVersionNewer(String version, String than) {
        if (version == null || than == null || !version.matches("\\d+(\\.\\d+)*") || !than.matches("\\d+(\\.\\d+)*")) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // BigInteger keeps long segments from overflowing. For example, "1.00.0013.01" against
            // "1.0.13" ties on 1, 00 and 0013, then 01 beats the missing 0, so the result is true.
            int result = new BigInteger(i < a.length ? a[i] : "0").compareTo(new BigInteger(i < b.length ? b[i] : "0"));
            if (result != 0) {
                return result > 0;
            }
        }
        // Equal versions, such as "1.0" and "1.0.0", are not newer.
        return false;
    }
}
