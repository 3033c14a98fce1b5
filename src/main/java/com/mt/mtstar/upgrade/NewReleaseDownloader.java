/*
 * Fetches the newest recorded release that is not yet finished, trying each FTP source from the
 * record's JSON list in order until one download succeeds. The file is written to the recorded
 * path, then renamed without its .temp suffix, and the record is marked finished. If every source
 * fails, the partial file is removed. When called through the Spring proxy the work runs
 * asynchronously, and any exception is only logged.
 */
package com.mt.mtstar.upgrade;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.util.FtpTool;
import com.mt.mtstar.domain.business.FtpBean;
import com.mt.mtstar.domain.entity.ReleaseDownload;
import com.mt.mtstar.service.upgrade.ReleaseDownloadService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Component;

/**
 * 下载最新记录的未完成版本：依次尝试各下载源，下载到记录的路径(.temp)，完成后去掉.temp并标记完成
 */
@Component
public class NewReleaseDownloader {

    private static final Logger logger = LoggerFactory.getLogger(NewReleaseDownloader.class);

    /**
     * The working directory plus a download folder, with a trailing separator; for example,
     * /srv/app becomes /srv/app/download/.
     */
    public static final String DOWNLOAD_PATH = System.getProperty("user.dir") + File.separator + "download" + File.separator;

    @Resource
    private ReleaseDownloadService releaseDownloadService;

    @Async
    public void downloadNewVersion() {
        try {
            ReleaseDownload release = releaseDownloadService.findLatest();
            if (release == null || OnOffEnum.ON.value().equals(release.getIsFinished())) {
                return;
            }
            Path temp = Paths.get(release.getFilePath());
            // Creates the target folder and any absent parents before the first download attempt.
            Files.createDirectories(temp.toAbsolutePath().getParent());
            for (FtpBean ftp : new ObjectMapper().readValue(release.getFtpList(), new TypeReference<List<FtpBean>>() {
            })) {
                FtpTool ftpTool = new FtpTool();
                // A source that refuses the connection is skipped, and the next one is tried.
                if (ftpTool.connect(ftp.getHost(), ftp.getPort(), ftp.getLoginName(), ftp.getLoginPwd(), ftp.getRemoteTransMode())) {
                    boolean isSuccess = ftpTool.download(ftp.getFolderPath() + "/" + ftp.getFileName(), temp.toString());
                    ftpTool.disconnect();
                    if (isSuccess) {
                        // Only a trailing .temp is removed: release.zip.temp becomes release.zip,
                        // and a path without that suffix is unchanged.
                        String filePath = release.getFilePath().replaceFirst("\\.temp$", "");
                        // REPLACE_EXISTING overwrites any earlier copy at the final path.
                        Files.move(temp, Paths.get(filePath), StandardCopyOption.REPLACE_EXISTING);
                        release.setFilePath(filePath);
                        release.setIsFinished(OnOffEnum.ON.value());
                        releaseDownloadService.update(release);
                        logger.info("Release {} downloaded to {}", release.getId(), filePath);
                        return;
                    }
                }
            }
            Files.deleteIfExists(temp);
            logger.warn("Release {} could not be downloaded from any source.", release.getId());
        } catch (Exception e) {
            logger.error("Exception while downloading the new release.", e);
        }
    }
}
