/*
 * Result detail codes, grouped by name prefix: general 1 to 3, EXPORT_ 10 to 12, 13 for the parser
 * shared by import and export, and IMPORT_ 20 to 26. The numbers between groups are unused.
 */
package com.mt.mtstar.common.constant;

/**
 * 任务结果的详细原因
 */
public enum TaskResultDetailEnum {
    UNKNOWN_ERROR_TYPE(1), NO_SCALE(2), POLLING_TIMEOUT_ERROR(3),
    EXPORT_CANCEL(10), EXPORT_FTP_WRITE_ERROR(11), EXPORT_PARSER_EXPORT_FILE_WRITE_ERROR(12), IMPORT_EXPORT_PARSER_LOAD_CONFIGURATION_ERROR(13),
    IMPORT_NO_DEST_FILE(20), IMPORT_CANCEL_WRITE_DATABASE(21), IMPORT_NO_TARGET_WRITER(22), IMPORT_NO_TARGET_DEST_FILE(23),
    IMPORT_NO_FIELD_NAME(24), IMPORT_NO_TARGET_DATA_FOLDER(25), IMPORT_WRITE_DATABASE_ERROR(26);

    private final Integer value;

    TaskResultDetailEnum(Integer value) {
        this.value = value;
    }

    public Integer value() {
        return value;
    }
}
