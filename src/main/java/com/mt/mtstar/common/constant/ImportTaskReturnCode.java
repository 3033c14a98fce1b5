/*
 * Return codes of the import adapter's doImport, as int values 0 to 9. 0 is SUCCESSFUL, and every
 * other constant is a distinct error code read through value().
 */
package com.mt.mtstar.common.constant;

/**
 * 导入适配器doImport的返回值
 */
public enum ImportTaskReturnCode {
    SUCCESSFUL(0), CONFIGURATION_FILE_PATH_ERROR(1), DBI_INIT_ERROR(2), DBI_OPEN_DATABASE_ERROR(3),
    LOAD_CONFIGURATION_ERROR(4), IMPORT_FILE_PATH_ERROR(5), OPEN_FILE_FAILED(6), EXECUTE_QUERY_ERROR(7), OUTPUT_DATAS_FAILED(8), DATA_FILE_ERROR(9);

    private final int value;

    ImportTaskReturnCode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
