package com.mt.mtstar.common.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    /**
     * 创建文件，父目录不存在时一并创建
     */
    public static File createFile(File file) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            org.apache.commons.io.FileUtils.forceMkdir(parent);
        }
        file.createNewFile();
        return file;
    }

    public static void forceDeleteFile(String filePath) throws IOException {
        org.apache.commons.io.FileUtils.forceDelete(new File(filePath));
    }
}
