/*
 * Splits a list into copied chunks of at most size items. For example, 5 items with size 2 give
 * chunks of 2, 2 and 1, and an empty list gives no chunks.
 */
package com.mt.mtstar.common.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * 按size分割列表，最后一段可不足size
     */
    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> parts = new ArrayList<List<T>>();
        for (int i = 0; i < list.size(); i += size) {
            parts.add(new ArrayList<T>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return parts;
    }
}
