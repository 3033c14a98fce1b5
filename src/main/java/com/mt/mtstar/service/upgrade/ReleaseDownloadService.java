/*
 * Spring service for ReleaseDownload entities that finds the record with the newest version id.
 */
package com.mt.mtstar.service.upgrade;

import com.mt.mtstar.common.util.CompareUtils;
import com.mt.mtstar.domain.entity.ReleaseDownload;
import com.mt.mtstar.service.BaseService;

import org.springframework.stereotype.Service;

@Service
public class ReleaseDownloadService extends BaseService<ReleaseDownload> {

    /**
     * @return 版本号(id)最新的下载记录，没有记录时返回null
     */
    public ReleaseDownload findLatest() {
        ReleaseDownload latest = null;
        // Scans every record from list(null, null) and keeps the one CompareUtils ranks newest, so
        // each call loads the whole table.
        for (ReleaseDownload download : list(null, null)) {
            if (latest == null || CompareUtils.isVersionNewer(download.getId(), latest.getId())) {
                latest = download;
            }
        }
        return latest;
    }
}
