/*
 * Runs as a Quartz job that checks for, records and starts downloading a newer release. Each run
 * uploads an evaluation for the running version. It then takes the newer of the running version
 * and the latest recorded download, and asks the upgrade server about that version. If the server
 * offers a newer release with a usable file name, a pending download row is saved before the
 * downloader starts. Any exception is logged and swallowed, so the scheduler always sees the run
 * as completed.
 */
package com.mt.mtstar.task.upgrade;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.common.constant.OnOffEnum;
import com.mt.mtstar.common.util.CompareUtils;
import com.mt.mtstar.common.util.DateUtils;
import com.mt.mtstar.domain.business.FtpBean;
import com.mt.mtstar.domain.business.ReleaseDownloadBean;
import com.mt.mtstar.domain.business.SystemConfigSettings;
import com.mt.mtstar.domain.entity.ReleaseDownload;
import com.mt.mtstar.service.upgrade.ReleaseDownloadService;
import com.mt.mtstar.upgrade.NewReleaseDownloader;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.annotation.Resource;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

@DisallowConcurrentExecution
public class CheckUpgradeJob implements Job {

	private static final Logger logger = LoggerFactory.getLogger(CheckUpgradeJob.class);

	@Resource
	private ReleaseDownloadService releaseDownloadService;

	@Resource
	private NewReleaseDownloader newReleaseDownloader;

	@Resource
	private UpgradeInfoRequester upgradeInfoRequester;

	@Resource
	private EvaluationUploader evaluationUploader;

	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		logger.debug("BEGIN job");
		try {
			logger.info("Start check upgrade...");
			SystemConfigSettings setting = SystemConfigSettings.getInstance();
			String currentVersion = setting.getVersion();
			String localLatestVersion = null;
			// The latest recorded download's id holds its version string, and it stays null when
			// nothing has been recorded.
			ReleaseDownload localLatestRelease = releaseDownloadService.findLatest();
			if (localLatestRelease != null) {
				localLatestVersion = localLatestRelease.getId();
			}
			// The evaluation is uploaded with the running version, before the server is contacted.
			evaluationUploader.uploadEvaluation(currentVersion);

			String localVersion = currentVersion;
			// For example, running 1.00.0012 with 1.00.0013 recorded queries the server with
			// 1.00.0013, so an already recorded release is not offered again.
			if (!StringUtils.isEmpty(localLatestVersion)
					&& CompareUtils.isVersionNewer(localLatestVersion, currentVersion)) {
				localVersion = localLatestVersion;
			}

			// 调用服务端的更新检查接口。
			ReleaseDownloadBean bean = upgradeInfoRequester.getUpgradeInfo(localVersion.trim());
			if (bean == null) {
				logger.warn("Failed to retrieve info from the upgrade server.");
				return;
			}
			// Only the first source's file name is checked and used, but the whole source list is
			// stored as JSON further down.
			if (!bean.getNeedUpgrade() || bean.getFtpList() == null || bean.getFtpList().isEmpty()) {
				return;
			}
			FtpBean ftp = bean.getFtpList().get(0);
			String fileName = ftp.getFileName();
			if (StringUtils.isEmpty(fileName)) {
				logger.warn("Empty file name.");
				return;
			}
			// This checks the same path that is stored below, so a file name that resolves outside
			// the download directory is refused before anything is saved.
			if (!isInsideDownloadPath(NewReleaseDownloader.DOWNLOAD_PATH + fileName + ".temp")) {
				logger.warn("Invalid file name: {}", fileName);
				return;
			}

			if (CompareUtils.isVersionNewer(bean.getNewVersion(), localVersion)) {
				// A single hard-coded version pair is skipped, and no download row is recorded for
				// it.
				if (localVersion.equals("1.00.0013") && bean.getNewVersion().equals("1.00.0013.01")) {
					return;
				}
				ObjectMapper mapper = new ObjectMapper();
				ReleaseDownload download = new ReleaseDownload();
				download.setId(bean.getNewVersion());
				// The row is saved as unfinished before the download starts.
				download.setIsFinished(OnOffEnum.OFF.value());
				download.setFilePath(NewReleaseDownloader.DOWNLOAD_PATH + fileName + ".temp");
				download.setFtpList(mapper.writeValueAsString(bean.getFtpList()));
				// The release date string must match this exact pattern.
				download.setReleaseDate(DateUtils.string2Date(bean.getReleaseDate(), "yyyy-MM-dd HH:mm:ss"));
				download.setWhatsNew(bean.getWhatsNew());
				releaseDownloadService.create(download);
				// 开始下载新版本
				logger.info("Start download installation package.");
				newReleaseDownloader.downloadNewVersion();
			}
		} catch (Exception e) {
			logger.error("Exception while executing check upgrade job.", e);
		}
		logger.debug("END job");
	}

	/**
	 * Both paths are made absolute and normalized, so "../x.temp" resolves outside the base and
	 * gives false. The base directory itself, or a malformed path, also gives false.
	 */
	private static boolean isInsideDownloadPath(String filePath) {
		try {
			Path base = Paths.get(NewReleaseDownloader.DOWNLOAD_PATH).toAbsolutePath().normalize();
			Path target = Paths.get(filePath).toAbsolutePath().normalize();
			return target.startsWith(base) && !target.equals(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}

	public void setReleaseDownloadService(ReleaseDownloadService releaseDownloadService) {
		this.releaseDownloadService = releaseDownloadService;
	}

	public void setDownloader(NewReleaseDownloader downloader) {
		this.newReleaseDownloader = downloader;
	}

	public void setUpgradeInfoRequester(UpgradeInfoRequester upgradeInfoRequester) {
		this.upgradeInfoRequester = upgradeInfoRequester;
	}

}
