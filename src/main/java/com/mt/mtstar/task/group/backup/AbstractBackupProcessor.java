/*
 * Base for OS-specific backup script builders: subclasses supply the script file name, the command
 * lines, the path separator and the run prefix, while this class reads the port and database name
 * out of the JDBC URL.
 */
package com.mt.mtstar.task.group.backup;

import java.net.URI;

import org.springframework.beans.factory.annotation.Value;

/**
 * 按操作系统生成并执行pg_dump脚本；连接信息取自config.properties
 */
public abstract class AbstractBackupProcessor {

    @Value("${jdbc.url}")
    protected String jdbcUrl;

    @Value("${jdbc.username}")
    protected String jdbcUsername;

    @Value("${jdbc.password}")
    protected String jdbcPassword;

    @Value("${db.path}")
    protected String dbPath;

    abstract String getBatchFileName();

    abstract String createCommandLines(String tmpFilePath);

    abstract String getFileSeparator();

    /**
     * 执行脚本的命令前缀
     */
    abstract String run();

    /**
     * jdbc:postgresql://host:port/name 中的端口，未写时为5432
     */
    protected int getDbPort() {
        // URI.getPort returns -1 when the URL names no port, which the check maps to the default.
        int port = jdbcUri().getPort();
        return port < 0 ? 5432 : port;
    }

    protected String getDbName() {
        // substring(1) drops the leading slash of the path, so /star becomes star.
        return jdbcUri().getPath().substring(1);
    }

    private URI jdbcUri() {
        return URI.create(jdbcUrl.substring("jdbc:".length()));
    }
}
