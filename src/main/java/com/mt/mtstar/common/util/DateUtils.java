/*
 * Formats and parses Dates with SimpleDateFormat; date2String(date) uses yyyy-MM-dd HH:mm:ss. A
 * new formatter is built on every call, so no instance is shared between threads.
 */
package com.mt.mtstar.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String date2String(Date date) {
        return date2String(date, "yyyy-MM-dd HH:mm:ss");
    }

    public static String date2String(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }

    public static Date string2Date(String date, String format) throws ParseException {
        return new SimpleDateFormat(format).parse(date);
    }
}
