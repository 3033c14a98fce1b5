/*
 * Linux processor: builds a backup.sh that exports the JDBC password and runs pg_dump from a fixed
 * install path against localhost, redirecting the dump into the given file. The script is executed
 * through the /bin/sh prefix returned by run.
 */
package com.mt.mtstar.task.group.backup;

import org.springframework.stereotype.Component;

@Component
public class LinuxBackupProcessor extends AbstractBackupProcessor {

    private final static String NEW_LINE_CHARACTER = "\n";

    @Override
    String getBatchFileName() {
        return "backup.sh";
    }

    @Override
    String createCommandLines(String tmpFilePath) {
        String pgDumpPath = "/home/mtstar/database/bin/pg_dump";

        StringBuilder commandLines = new StringBuilder();

        commandLines.append("#!/bin/sh").append(NEW_LINE_CHARACTER);
        // pg_dump runs with --no-password, so the password must reach it through the environment
        commandLines.append("export PGPASSWORD='").append(jdbcPassword.replace("'", "'\\''")).append("'").append(NEW_LINE_CHARACTER);
        // Port, user and database name come from the base class. The executable and output paths
        // are quoted so paths with spaces still work.
        commandLines.append(String.format("\"%1$s\" -h localhost -p %2$s -U %3$s --no-password %4$s > \"%5$s\"", pgDumpPath, getDbPort(), jdbcUsername, getDbName(), tmpFilePath)).append(NEW_LINE_CHARACTER);

        return commandLines.toString();
    }

    @Override
    String getFileSeparator() {
        return "/";
    }

    @Override
    String run() {
        return "/bin/sh ";
    }
}
