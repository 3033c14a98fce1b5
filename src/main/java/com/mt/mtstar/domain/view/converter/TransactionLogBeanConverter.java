/*
 * Turns one receipt record, given as a map from field name to value, into report cells in the
 * order of fields.
 */
package com.mt.mtstar.domain.view.converter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.context.MessageSource;

/**
 * 电子小票记录(字段名到值)转换为报表一行的单元格值：时间为yyyy-MM-dd HH:mm:ss，记录种类为消息logType.值的文字
 */
public class TransactionLogBeanConverter {

    public Object[] fromMap(Map<String, Object> map, List<String> fields, MessageSource messageSource, Locale locale) {
        // A field missing from the map, or mapped to null, yields a null cell.
        Object[] cells = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            Object value = map.get(fields.get(i));
            if (value instanceof Date) {
                // A new formatter for each Date, using the JVM default time zone.
                value = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
            } else if (value != null && "logType".equals(fields.get(i))) {
                // Looks up the key logType plus the value, for example logType.3, and falls back
                // to the text "3" when no message exists.
                value = messageSource.getMessage("logType." + value, null, value.toString(), locale);
            }
            cells[i] = value;
        }
        return cells;
    }
}
