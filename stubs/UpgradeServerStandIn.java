/*
 * Stands in for the maker's upgrade server: answers the back end's upgrade questions from a releases
 * file (read at every question) and keeps, and prints, the evaluations it receives.
 *   java stubs/UpgradeServerStandIn.java PORT RELEASES_FILE
 * Releases file, one a line ('#' starts a comment):
 *   version;yyyy-MM-dd HH:mm:ss;ftp://user:password@host:port/folder;fileName;whatsNew
 * GET /upgrade?version=V offers the newest release newer than V (dotted numbers, compared segment by
 * segment), or answers {"needUpgrade":false}. POST /evaluation keeps the body.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UpgradeServerStandIn {

    private final HttpServer server;

    private final Path releasesFile;

    private final List<String> evaluations = new CopyOnWriteArrayList<String>();

    public UpgradeServerStandIn(int port, Path releasesFile) throws IOException {
        this.releasesFile = releasesFile;
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/upgrade", this::upgrade);
        server.createContext("/evaluation", exchange -> {
            String evaluation = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            evaluations.add(evaluation);
            System.out.println("evaluation: " + evaluation);
            answer(exchange, "{}");
        });
    }

    public static void main(String[] args) throws IOException {
        new UpgradeServerStandIn(Integer.parseInt(args[0]), Paths.get(args[1])).start();
        System.out.println("Upgrade server stand-in on port " + args[0]);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public List<String> getEvaluations() {
        return evaluations;
    }

    private void upgrade(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String asked = URLDecoder.decode(query == null ? "" : query.replaceFirst("^(.*&)?version=([^&]*).*$", "$2"), StandardCharsets.UTF_8);
        String[] best = null;
        for (String line : Files.readAllLines(releasesFile, StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s*;\\s*", 5);
            if (!line.startsWith("#") && fields.length == 5 && isNewer(fields[0], asked) && (best == null || isNewer(fields[0], best[0]))) {
                best = fields;
            }
        }
        System.out.println("asked about " + asked + ": " + (best == null ? "nothing newer" : "offering " + best[0]));
        if (best == null) {
            answer(exchange, "{\"needUpgrade\":false}");
            return;
        }
        URI ftp = URI.create(best[2]);
        String[] login = ftp.getUserInfo().split(":", 2);
        answer(exchange, "{\"needUpgrade\":true,\"newVersion\":" + quote(best[0]) + ",\"releaseDate\":" + quote(best[1])
                + ",\"whatsNew\":" + quote(best[4]) + ",\"ftpList\":[{\"host\":" + quote(ftp.getHost()) + ",\"port\":" + ftp.getPort()
                + ",\"loginName\":" + quote(login[0]) + ",\"loginPwd\":" + quote(login[1]) + ",\"folderPath\":" + quote(ftp.getPath())
                + ",\"fileName\":" + quote(best[3]) + "}]}");
    }

    static boolean isNewer(String version, String than) {
        if (!version.matches("\\d+(\\.\\d+)*") || !than.matches("\\d+(\\.\\d+)*")) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int result = new BigInteger(i < a.length ? a[i] : "0").compareTo(new BigInteger(i < b.length ? b[i] : "0"));
            if (result != 0) {
                return result > 0;
            }
        }
        return false;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
