/*
 * File helpers built on java.io, java.nio and commons-io. They create a file together with its
 * folders, delete files, list a folder's files by name prefix and suffix, and detect a text file's
 * charset from its bytes.
 */
package com.mt.mtstar.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;

public class FileUtils {

    /**
     * 创建文件，父目录不存在时一并创建
     */
    public static File createFile(File file) throws IOException {
        // getAbsoluteFile gives a bare relative name such as "a.txt" a parent folder;
        // getParentFile alone would return null for it.
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            org.apache.commons.io.FileUtils.forceMkdir(parent);
        }
        // The boolean result is ignored, so an existing file is left unchanged and still returned.
        file.createNewFile();
        return file;
    }

    public static void forceDeleteFile(String filePath) throws IOException {
        org.apache.commons.io.FileUtils.forceDelete(new File(filePath));
    }

    public static Collection<File> getFiles(String dirPath, String suffix) {
        return getFiles(dirPath, "", suffix);
    }

    /**
     * 文件夹下(不含子文件夹)名称以prefix开头、以suffix结尾的文件
     */
    public static Collection<File> getFiles(String dirPath, String prefix, String suffix) {
        Collection<File> files = new ArrayList<File>();
        // listFiles returns null when dirPath is not a readable folder, which yields an empty
        // collection. An empty prefix matches every name.
        File[] children = new File(dirPath).listFiles();
        if (children != null) {
            for (File file : children) {
                if (file.isFile() && file.getName().startsWith(prefix) && file.getName().endsWith(suffix)) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    /**
     * 按BOM判断文件编码，无BOM时能按UTF-8解码则为UTF-8，否则为GBK
     */
    public static String getFilecharset(String filePath) throws IOException {
        // The whole file is read into memory. A UTF-8 BOM needs no check, because its bytes decode
        // as UTF-8, and an empty file gives UTF-8 too.
        byte[] bytes = Files.readAllBytes(Paths.get(filePath));
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (bytes.length >= 2 && (bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        try {
            // A fresh decoder reports malformed input as a CharacterCodingException instead of
            // replacing it, and that is what sends non-UTF-8 bytes to GBK.
            StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
            return "UTF-8";
        } catch (CharacterCodingException e) {
            return "GBK";
        }
    }
}
