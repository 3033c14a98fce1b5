package com.mt.mtstar.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String date2String(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }
}
