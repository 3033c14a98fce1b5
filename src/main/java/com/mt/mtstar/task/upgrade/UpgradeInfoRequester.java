/*
 * Asks the upgrade server, with a blocking GET, for the release that follows the given version,
 * and maps the JSON answer to a ReleaseDownloadBean. Every failure becomes null after a warning is
 * logged.
 */
package com.mt.mtstar.task.upgrade;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mt.mtstar.domain.business.ReleaseDownloadBean;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 询问比给定版本更新的版本：GET {upgrade.server.url}/upgrade?version=…，回答为ReleaseDownloadBean的JSON
 */
@Component
public class UpgradeInfoRequester {

    private static final Logger logger = LoggerFactory.getLogger(UpgradeInfoRequester.class);

    /**
     * Package-private and static so that EvaluationUploader shares this client; connection
     * attempts give up after 10 seconds.
     */
    static final HttpClient HTTP_CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

    /**
     * Unknown properties are ignored, so extra fields in the server's answer do not make parsing
     * fail.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @Value("${upgrade.server.url}")
    private String upgradeServerUrl;

    /**
     * @return 服务器无应答或应答不是200时返回null
     */
    public ReleaseDownloadBean getUpgradeInfo(String version) {
        try {
            // The version is URL-encoded, so a space becomes '+'; a null version makes encode
            // throw, and the catch below turns that into null.
            HttpRequest request = HttpRequest.newBuilder(URI.create(upgradeServerUrl + "/upgrade?version="
                    + URLEncoder.encode(version, StandardCharsets.UTF_8))).timeout(Duration.ofSeconds(30)).GET().build();
            HttpResponse<String> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                logger.warn("Upgrade server {} answered {}", upgradeServerUrl, response.statusCode());
                return null;
            }
            // Malformed JSON throws here and also ends in null.
            return mapper.readValue(response.body(), ReleaseDownloadBean.class);
        } catch (Exception e) {
            logger.warn("Upgrade server {} did not answer: {}", upgradeServerUrl, e.toString());
            return null;
        }
    }
}
