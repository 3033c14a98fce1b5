/*
 * Parses a remote URL into a VirtualFileSystemBean, then reaches it through Commons VFS.
 * tryConnect builds the manager and FTP options and must run before findFile or upload, which
 * resolve paths against the bean's root URL with those options. disconnect closes the manager, and
 * failures are logged and returned as false or null.
 */
package com.mt.mtstar.common.util;

import com.mt.mtstar.domain.business.VirtualFileSystemBean;

import java.io.File;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.Selectors;
import org.apache.commons.vfs2.auth.StaticUserAuthenticator;
import org.apache.commons.vfs2.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 远程文件(ftp://host:port/folder/file)的连接、查找、上传
 */
public class VfsTool {

    private static final Logger logger = LoggerFactory.getLogger(VfsTool.class);

    private final VirtualFileSystemBean vfsBean;

    /**
     * Both manager and options stay null until tryConnect runs; findFile and upload depend on
     * them.
     */
    private StandardFileSystemManager manager;

    private FileSystemOptions options;

    public VfsTool(VirtualFileSystemBean vfsBean) {
        this.vfsBean = vfsBean;
    }

    /**
     * @return 路径无法解析时返回null
     */
    public static VfsTool create(String path, String userName, String password, Integer remoteTransMode) {
        VirtualFileSystemBean bean = parseVfsPath(path, userName, password, remoteTransMode);
        return bean == null ? null : new VfsTool(bean);
    }

    /**
     * 最后一段含有“.”或“*”时视为文件名，否则整个路径为文件夹
     */
    public static VirtualFileSystemBean parseVfsPath(String path, String userName, String password, Integer remoteTransMode) {
        // The pattern takes a scheme, a host without "/" or ":", an optional numeric port and an
        // optional path. User credentials cannot be part of the URL and come in as separate
        // arguments.
        if (path == null || !path.matches("^[a-zA-Z0-9]+://[^/:]+(:\\d+)?(/.*)?$")) {
            logger.error("Invalid remote path: {}", path);
            return null;
        }
        int hostStart = path.indexOf("://") + 3;
        int slash = path.indexOf('/', hostStart);
        String pathPart = slash < 0 ? "/" : path.substring(slash);
        String lastSegment = pathPart.substring(pathPart.lastIndexOf('/') + 1);

        VirtualFileSystemBean bean = new VirtualFileSystemBean();
        bean.setRootUrl(slash < 0 ? path : path.substring(0, slash));
        bean.setUserName(userName);
        bean.setPassword(password);
        bean.setRemoteTransMode(remoteTransMode);
        bean.setFilePath(pathPart);
        if (lastSegment.contains(".") || lastSegment.contains("*")) {
            bean.setFileName(lastSegment);
            bean.setFolderPath(pathPart.substring(0, pathPart.lastIndexOf('/')));
        } else {
            bean.setFolderPath(pathPart.endsWith("/") ? pathPart.substring(0, pathPart.length() - 1) : pathPart);
        }
        return bean;
    }

    public boolean tryConnect() {
        try {
            manager = new StandardFileSystemManager();
            manager.init();
            options = new FileSystemOptions();
            DefaultFileSystemConfigBuilder.getInstance().setUserAuthenticator(options,
                    new StaticUserAuthenticator(null, vfsBean.getUserName(), vfsBean.getPassword()));
            // Passive mode is used unless remoteTransMode is 1, the same rule as FtpTool.connect.
            FtpFileSystemConfigBuilder.getInstance().setPassiveMode(options, !Integer.valueOf(1).equals(vfsBean.getRemoteTransMode()));
            // Because the user's folder is not the root, paths resolve from the server's root
            // rather than from the login folder.
            FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(options, false);
            // The connection counts as working only if the root folder exists.
            return manager.resolveFile(vfsBean.getRootUrl() + "/", options).exists();
        } catch (Exception e) {
            logger.error("Failed to connect to {}", vfsBean.getRootUrl(), e);
            return false;
        }
    }

    /**
     * @return 无法解析时返回null
     */
    public FileObject findFile(String path) {
        try {
            return manager.resolveFile(vfsBean.getRootUrl() + path, options);
        } catch (Exception e) {
            logger.error("Failed to find {}", path, e);
            return null;
        }
    }

    public boolean upload(String localPath, String remotePath) {
        try {
            FileObject remoteFile = manager.resolveFile(vfsBean.getRootUrl() + remotePath, options);
            // SELECT_SELF copies only the named local file itself.
            remoteFile.copyFrom(manager.toFileObject(new File(localPath)), Selectors.SELECT_SELF);
            return true;
        } catch (Exception e) {
            logger.error("Failed to upload {} to {}", localPath, remotePath, e);
            return false;
        }
    }

    public void disconnect() {
        if (manager != null) {
            manager.close();
        }
    }

    public VirtualFileSystemBean getVfsBean() {
        return vfsBean;
    }
}
