/*
 * Posts a small JSON object with the running version and the organization code from
 * SystemConfigSettings to the upgrade server, reusing the shared HttpClient from
 * UpgradeInfoRequester. Every outcome is swallowed: a non-200 status and any exception, including
 * one from a malformed server URL, only produce a warning, so callers cannot tell whether the
 * upload arrived.
 */
package com.mt.mtstar.task.upgrade;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.domain.business.SystemConfigSettings;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 上传运行版本的评估：POST {upgrade.server.url}/evaluation {"version":…,"orgCode":…}；失败只记录日志
 */
@Component
public class EvaluationUploader {

    private static final Logger logger = LoggerFactory.getLogger(EvaluationUploader.class);

    @Value("${upgrade.server.url}")
    private String upgradeServerUrl;

    public void uploadEvaluation(String version) {
        try {
            String evaluation = new ObjectMapper().createObjectNode().put("version", version)
                    .put("orgCode", SystemConfigSettings.getInstance().getOrgCode()).toString();
            HttpRequest request = HttpRequest.newBuilder(URI.create(upgradeServerUrl + "/evaluation")).timeout(Duration.ofSeconds(30))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(evaluation)).build();
            // Blocks the caller for up to the 30 second request timeout; the body is discarded,
            // and only status 200 counts as accepted.
            int status = UpgradeInfoRequester.HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
            if (status != 200) {
                logger.warn("Upgrade server {} refused the evaluation: {}", upgradeServerUrl, status);
            }
        } catch (Exception e) {
            logger.warn("Failed to upload the evaluation to {}: {}", upgradeServerUrl, e.toString());
        }
    }
}
