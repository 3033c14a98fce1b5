/*
 * Windows processor: builds a backup.bat with CRLF line ends that sets PGPASSWORD and runs pg_dump
 * into the given file. It uses the platform separator and an empty run prefix, so the .bat path is
 * executed directly.
 */
package com.mt.mtstar.task.group.backup;

import java.io.File;

import org.springframework.stereotype.Component;

@Component
public class WindowsBackupProcessor extends AbstractBackupProcessor {

    private final static String NEW_LINE_CHARACTER = "\r\n";

    @Override
    public String getBatchFileName() {
        return "backup.bat";
    }

    @Override
    public String createCommandLines(String tmpFilePath) {
        // pg_dump is located under the configured dbPath rather than at a fixed location.
        String pgDumpPath = dbPath +File.separator+"bin"+File.separator+"pg_dump";

        StringBuilder commandLines = new StringBuilder();

        commandLines.append("@echo off").append(NEW_LINE_CHARACTER);
        commandLines.append("set \"PGPASSWORD=").append(jdbcPassword.replace("%", "%%")).append("\"").append(NEW_LINE_CHARACTER);
        commandLines.append(String.format("\"%1$s\" -h localhost -p %2$s -U %3$s --no-password %4$s > \"%5$s\"", pgDumpPath, getDbPort(), jdbcUsername, getDbName(), tmpFilePath)).append(NEW_LINE_CHARACTER);

        return commandLines.toString();
    }

    @Override
    String getFileSeparator() {
        return File.separator;
    }

    @Override
    String run() {
        return "";
    }
}
