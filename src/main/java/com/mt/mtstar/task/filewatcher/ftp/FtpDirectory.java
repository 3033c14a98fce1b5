/*
 * Adapts one configured FTP file to the rdp4j PolledDirectory contract. Every listFiles call opens
 * a new FtpTool connection from the FtpBean settings and looks up folderPath plus "/" plus
 * fileName. It returns a set holding at most that one file.
 */
package com.mt.mtstar.task.filewatcher.ftp;

import com.github.drapostolos.rdp4j.spi.FileElement;
import com.github.drapostolos.rdp4j.spi.PolledDirectory;
import com.mt.mtstar.common.util.FtpTool;
import com.mt.mtstar.domain.business.FtpBean;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.net.ftp.FTPFile;

/**
 * 被监控的Ftp目录和目录下的文件
 *
 */
@Deprecated
public class FtpDirectory implements PolledDirectory
{
    /**
     * Ftp文件夹信息
     */
    private FtpBean ftpBean;

    public FtpDirectory(FtpBean ftpBean)
    {
        this.ftpBean = ftpBean;
    }

    /**
     * 获取目录下的所有文件信息
     */
    @Override
    public Set<FileElement> listFiles()
    {
        Set<FileElement> result = new LinkedHashSet<FileElement>();
        // 连接Ftp
        FtpTool ftpTool = new FtpTool();
        boolean isSuccess = ftpTool.connect(ftpBean.getHost(), ftpBean.getPort(), ftpBean.getLoginName(), ftpBean.getLoginPwd(),
                ftpBean.getRemoteTransMode());

        // A failed connection and an absent file both return the empty set, so a caller sees the
        // same result in either case.
        if (isSuccess)
        {
            // 获取文件信息
            FTPFile ftpFile = ftpTool.getFtpFile(ftpBean.getFolderPath() + "/" + ftpBean.getFileName());
            if (ftpFile != null)
            {
                result.add(new FtpFile(ftpFile));
            }
        }
        ftpTool.disconnect();

        return result;
    }
}
