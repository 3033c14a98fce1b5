/*
 * Report time ranges as int codes 1 to 8. They come in pairs of a current and a previous period,
 * for day, week, month and year.
 */
package com.mt.mtstar.common.constant;

/**
 * 报表模版的自动时间范围
 */
public enum TimeRangeEnum {
    TODAY(1), YESTODAY(2), THIS_WEEK(3), LAST_WEEK(4), THIS_MONTH(5), LAST_MONTH(6), THIS_YEAR(7), LAST_YEAR(8);

    private final int value;

    TimeRangeEnum(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
