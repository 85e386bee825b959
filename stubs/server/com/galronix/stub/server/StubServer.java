package com.galronix.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend server, which cannot be had. It is not part of the app.
 *
 * Serves HTTPS on loopback on the ports of the app's "eav" addresses (18080 /ms/, 28080 /cs/,
 * 28180 /sts/; every prefix is served on every port) and does the work from the requests: logs in
 * the users of users.properties, issues, checks, renews and revokes tokens, answers person info,
 * the latest app version and the latest firmware per product type from packages it builds at start
 * and serves, hands out the app package of the data folder's download/, and stores log uploads, log
 * reports, device reports and use-status reports in memory.
 *
 * Passwords arrive RSA-encrypted with the app's public key (RSA.kt), which this stand-in cannot
 * decrypt: a login passes when the account exists and the password is a well-formed ciphertext,
 * Base64 that decodes to 128 bytes (one 1024-bit RSA block). The same check applies to the IMEI
 * header of "/open/" requests.
 *
 * System properties: stub.server.keystore (PKCS12 file, required), stub.server.keystorePassword
 * (default "changeit"), stub.server.data (data folder, default stubs/server-data),
 * stub.server.ports (default 18080,28080,28180), stub.server.work (folder for the built firmware
 * packages, default a new temp folder), stub.server.tokenSeconds (access token lifetime, default
 * 7200, read at each issue), stub.server.refreshSeconds (refresh token lifetime, default 2592000),
 * stub.server.cut (true: a file download stops half way, as when the connection drops; read at each
 * answer).
 */
public final class StubServer {

    public record User(String account, int userId, Map<String, String> info) {}
    public record DeviceReport(long userId, String deviceId, String deviceType, long time, String source, String data, String extraInfo) {}
    public record UseStatus(long userId, String bizType, String bizKey, String appVersion, String firmwareVersion, long timestamp) {}
    public record Upload(String ossKey, long userId, String storagePath, String fileName, byte[] bytes) {}
    public record LogReport(long userId, String ossKey, String fileName, String fileSize, String type, String imei, String deviceCode) {}
    public record VersionReport(long userId, String type, String reportedUserId, String imei, String currentVersion) {}
    public record Firmware(int productType, String version, Path file, long size, long date, long snStart, long snEnd, String description) {}

    /** One login: its tokens, their expiry and, once revoked, the code a later use gets. */
    private static final class Session {
        final User user; final String imei;
        volatile String access, refresh, revoked; volatile long accessExp, refreshExp;
        Session(User user, String imei) { this.user = user; this.imei = imei; }
    }

    private record Reply(int http, String code, String message, Object result, byte[] raw) {}

    /** Thrown by the checks; carries the answer to send. */
    private static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;
        final Reply reply;
        Refused(Reply reply) { super(reply.message, null, false, false); this.reply = reply; }
    }

    private static final String OK = "000000", FAIL = "000001";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private static final List<HttpsServer> servers = new ArrayList<>();
    private static ExecutorService executor;
    private static final Map<String, User> users = new ConcurrentHashMap<>();
    private static final Properties appVersion = new Properties();
    private static final List<Firmware> firmware = new CopyOnWriteArrayList<>();
    private static Path data;
    private static final Map<String, Session> byAccess = new ConcurrentHashMap<>(), byRefresh = new ConcurrentHashMap<>();
    private static final List<DeviceReport> reports = new CopyOnWriteArrayList<>();
    private static final List<UseStatus> useStatuses = new CopyOnWriteArrayList<>();
    private static final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private static final List<LogReport> logReports = new CopyOnWriteArrayList<>();
    private static final List<VersionReport> versionReports = new CopyOnWriteArrayList<>();

    private StubServer() {}

    /** The loopback address to listen on (stub.server.address), so that runs side by side don't meet. */
    private static InetAddress address() throws IOException {
        String address = System.getProperty("stub.server.address");
        return address == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(address);
    }

    // ---------------------------------------------------------------- start, stop, state for tests

    /** Loads the data folder, builds the firmware packages and listens; a second call does nothing. */
    public static synchronized void start() {
        if (!servers.isEmpty()) return;
        try {
            data = Paths.get(System.getProperty("stub.server.data", "stubs/server-data"));
            reset();
            loadUsers(data.resolve("users.properties"));
            appVersion.clear();
            try (Reader r = Files.newBufferedReader(data.resolve("app-version.properties"))) { appVersion.load(r); }
            String work = System.getProperty("stub.server.work");
            loadFirmware(data, work != null ? Paths.get(work) : Files.createTempDirectory("stub-server"));

            String keystore = System.getProperty("stub.server.keystore");
            if (keystore == null) throw new IllegalStateException("system property stub.server.keystore (a PKCS12 file) is not set");
            char[] pass = System.getProperty("stub.server.keystorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(keystore))) { ks.load(in, pass); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
            for (String port : System.getProperty("stub.server.ports", "18080,28080,28180").split(",")) {
                HttpsServer s = HttpsServer.create(new InetSocketAddress(address(), Integer.parseInt(port.trim())), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s.createContext("/", StubServer::handle);
                s.setExecutor(executor);
                s.start();
                servers.add(s);
            }
            log("listening on loopback ports " + System.getProperty("stub.server.ports", "18080,28080,28180") + ", data " + data.toAbsolutePath());
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stub server did not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        servers.forEach(s -> s.stop(0));
        servers.clear();
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    public static synchronized boolean isRunning() { return !servers.isEmpty(); }

    /** Forgets all sessions and everything received; users, version and firmware stay. */
    public static void reset() {
        byAccess.clear(); byRefresh.clear(); reports.clear(); useStatuses.clear();
        uploads.clear(); logReports.clear(); versionReports.clear();
    }

    public static List<DeviceReport> reports() { return List.copyOf(reports); }
    public static List<UseStatus> useStatuses() { return List.copyOf(useStatuses); }
    public static List<Upload> uploads() { return List.copyOf(uploads.values()); }
    public static List<LogReport> logReports() { return List.copyOf(logReports); }
    public static List<VersionReport> versionReports() { return List.copyOf(versionReports); }
    public static List<Firmware> firmware() { return List.copyOf(firmware); }
    public static Map<String, User> users() { return Map.copyOf(users); }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- dispatch

    private static void handle(HttpExchange ex) {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        Reply reply;
        try {
            String[] prefixAndRest = path.split("/", 3);
            if (prefixAndRest.length < 3 || !List.of("ms", "cs", "sts").contains(prefixAndRest[1])) throw new Refused(notFound());
            String rest = prefixAndRest[2].replaceAll("/+$", "");
            reply = route(ex, method, prefixAndRest[1], rest);
        } catch (Refused r) {
            reply = r.reply;
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, FAIL, "server error: " + e, null, null);
        }
        try {
            byte[] body = reply.raw != null ? reply.raw : GSON.toJson(envelope(reply)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.raw != null ? "application/octet-stream" : "application/json;charset=UTF-8");
            ex.sendResponseHeaders(reply.http, body.length);
            int sent = reply.raw != null && Boolean.getBoolean("stub.server.cut") ? body.length / 2 : body.length;
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body, 0, sent);
                // A handler that fails makes the HTTP server close the connection
                if (sent < body.length) { os.flush(); throw new IllegalStateException("download cut after " + sent + " bytes"); }
            }
        } catch (IOException e) {
            log("could not answer " + path + ": " + e);
        } finally {
            ex.close();
        }
        log(method + " " + path + " -> " + reply.http + (reply.raw != null ? " (" + reply.raw.length + " bytes)" : " " + reply.code));
    }

    private static final Map<String, String> METHODS = Map.ofEntries(
            Map.entry("auth/login", "POST"), Map.entry("auth/refresh", "POST"), Map.entry("auth/logout", "POST"),
            Map.entry("cha/getPersonInfo", "GET"), Map.entry("cha/common/checkVersionNew", "GET"),
            Map.entry("cha/common/reportVersionInfo", "POST"), Map.entry("v2/device/getLatestDeviceFirmware", "GET"),
            Map.entry("gs/uploadFile", "POST"), Map.entry("gs/uploadLog", "POST"),
            Map.entry("common/v1/open/deviceReport/saveBatch", "POST"), Map.entry("common/v1/open/deviceReport/saveOne", "POST"),
            Map.entry("common/v1/deviceReport/useStatus", "POST"));

    private static Reply route(HttpExchange ex, String method, String prefix, String rest) throws Refused, IOException {
        if (rest.startsWith("firmware/") && method.equals("GET")) return firmwareFile(rest);
        if (rest.startsWith("download/") && method.equals("GET")) return download(rest.substring("download/".length()));
        String expected = METHODS.get(rest);
        if (expected == null) return notFound();
        if (!expected.equals(method)) {
            if (rest.equals("auth/login")) return unauthorized("-100", "request method must be POST");
            return new Reply(405, FAIL, method + " is not allowed here, use " + expected, null, null);
        }
        return switch (rest) {
            case "auth/login" -> login(form(ex));
            case "auth/refresh" -> refresh(ex);
            case "auth/logout" -> { session(ex).revoked = "-207"; yield ok(null); }
            case "cha/getPersonInfo" -> personInfo(session(ex).user);
            case "cha/common/checkVersionNew" -> checkVersion(session(ex), query(ex), ex);
            case "cha/common/reportVersionInfo" -> reportVersion(session(ex), form(ex));
            case "v2/device/getLatestDeviceFirmware" -> latestFirmware(session(ex), query(ex), ex, prefix);
            case "gs/uploadFile" -> uploadFile(session(ex), ex);
            case "gs/uploadLog" -> uploadLog(session(ex), form(ex));
            case "common/v1/open/deviceReport/saveBatch" -> deviceReports(session(ex), ex, true);
            case "common/v1/open/deviceReport/saveOne" -> deviceReports(session(ex), ex, false);
            default -> useStatus(session(ex), form(ex)); // common/v1/deviceReport/useStatus
        };
    }

    // ---------------------------------------------------------------- auth

    private static Reply login(Map<String, String> f) {
        String account = f.getOrDefault("username", ""), password = f.getOrDefault("password", "");
        if (account.isBlank() || password.isBlank()) return unauthorized("-101", "username or password is empty");
        User user = users.get(account);
        if (user == null) return unauthorized("-102", "user not found: " + account);
        if (!isRsaBlock(password)) return unauthorized("-103", "password is not an RSA-encrypted block");
        String imei = f.getOrDefault("imei", "");
        // One device per user: a login from another device ends the sessions of the previous one.
        byAccess.values().stream().filter(s -> s.user == user && !s.imei.equals(imei) && s.revoked == null)
                .forEach(s -> s.revoked = "-105");
        Session s = issue(new Session(user, imei));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", user.userId);
        return ok(tokens(s, r));
    }

    /** The session's tokens, under both the names LoginResult and RefreshToken read. */
    private static Map<String, Object> tokens(Session s, Map<String, Object> r) {
        r.put("accessToken", s.access);
        r.put("refreshToken", s.refresh);
        r.put("access_token", s.access);
        r.put("refresh_token", s.refresh);
        r.put("expiresIn", (s.accessExp - System.currentTimeMillis()) / 1000);
        return r;
    }

    /** The refresh token comes as Bearer in X-Authorization and, the same, in Authorization. */
    private static Reply refresh(HttpExchange ex) throws Refused {
        String x = bearer(ex, "X-Authorization", true), a = bearer(ex, "Authorization", true);
        if (x == null && a == null) bearer(ex, "X-Authorization", false); // throws -200, -201 or -202
        String token = x != null && byRefresh.containsKey(x) ? x : a;
        Session s = token == null ? null : byRefresh.get(token);
        if (s == null) throw new Refused(unauthorized("-206", "illegal refresh token"));
        synchronized (s) {
            if (!token.equals(s.refresh)) throw new Refused(unauthorized("-206", "refresh token already used"));
            if (s.revoked != null) throw new Refused(unauthorized(s.revoked, "session ended"));
            if (System.currentTimeMillis() > s.refreshExp) throw new Refused(unauthorized("-204", "refresh token expired"));
            byAccess.remove(s.access);
            byRefresh.remove(s.refresh);
            issue(s);
        }
        return ok(tokens(s, new LinkedHashMap<>()));
    }

    private static Session issue(Session s) {
        long now = System.currentTimeMillis();
        s.access = token();
        s.refresh = token();
        s.accessExp = now + 1000 * Long.getLong("stub.server.tokenSeconds", 7200);
        s.refreshExp = now + 1000 * Long.getLong("stub.server.refreshSeconds", 2592000);
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        return s;
    }

    /** The session of the access token in X-Authorization, or a 401 with the code the app reads. */
    private static Session session(HttpExchange ex) throws Refused {
        String token = bearer(ex, "X-Authorization", false);
        Session s = byAccess.get(token);
        if (s == null) {
            if (byRefresh.containsKey(token)) throw new Refused(unauthorized("-205", "illegal access token"));
            throw new Refused(unauthorized("-203", "invalid token"));
        }
        if (s.revoked != null) throw new Refused(unauthorized(s.revoked,
                s.revoked.equals("-105") ? "user logged in on another device" : "user logged out"));
        if (System.currentTimeMillis() > s.accessExp) throw new Refused(unauthorized("-204", "token expired"));
        return s;
    }

    /** The token of a "Bearer <token>" header; null only when quiet and the header is unusable. */
    private static String bearer(HttpExchange ex, String header, boolean quiet) throws Refused {
        String value = ex.getRequestHeaders().getFirst(header);
        String code = value == null ? "-200" : !value.startsWith("Bearer ") ? "-201" : value.substring(7).isBlank() ? "-202" : null;
        if (code == null) return value.substring(7).trim();
        if (quiet) return null;
        throw new Refused(unauthorized(code, switch (code) {
            case "-200" -> header + " header is missing";
            case "-201" -> header + " does not start with Bearer";
            default -> "token is empty";
        }));
    }

    private static String token() {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Base64 (line breaks allowed, as Android's Base64.DEFAULT writes) of one 128-byte RSA block. */
    private static boolean isRsaBlock(String base64) {
        try {
            return Base64.getDecoder().decode(base64.replaceAll("[\\r\\n]", "")).length == 128;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    // ---------------------------------------------------------------- person info, versions

    private static Reply personInfo(User user) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", user.userId);
        r.putAll(user.info);
        return ok(r);
    }

    private static Reply checkVersion(Session s, Map<String, String> q, HttpExchange ex) {
        int version;
        try { version = Integer.parseInt(q.getOrDefault("version", "")); }
        catch (NumberFormatException e) { return fail("version must be the app's version code"); }
        if (version >= Integer.parseInt(appVersion.getProperty("versionCode").trim())) return ok(null);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("versionCode", Integer.parseInt(appVersion.getProperty("versionCode").trim()));
        for (String key : List.of("name", "content", "size", "mustUpdate")) r.put(key, appVersion.getProperty(key, ""));
        String url = appVersion.getProperty("downloadUrl", "");
        r.put("downloadUrl", url.startsWith("/") ? base(ex) + url : url);
        return ok(r);
    }

    private static Reply reportVersion(Session s, Map<String, String> f) {
        if (f.getOrDefault("currentVersion", "").isBlank()) return fail("currentVersion is required");
        versionReports.add(new VersionReport(s.user.userId, f.get("type"), f.get("userId"), f.get("imei"), f.get("currentVersion")));
        return ok(null);
    }

    // ---------------------------------------------------------------- firmware

    private static Reply latestFirmware(Session s, Map<String, String> q, HttpExchange ex, String prefix) {
        String deviceId = q.getOrDefault("deviceId", "");
        if (deviceId.isBlank()) return fail("deviceId is required");
        int type;
        try { type = Integer.parseInt(q.getOrDefault("productType", "6")); }
        catch (NumberFormatException e) { return fail("productType must be a number"); }
        Long serial = deviceId.matches("\\d{1,9}") ? Long.valueOf(deviceId) : null;
        Firmware latest = firmware.stream()
                .filter(f -> f.productType == type && (serial == null || (serial >= f.snStart && serial <= f.snEnd)))
                .max((a, b) -> compareVersions(a.version, b.version)).orElse(null);
        if (latest == null) return ok(null);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", firmware.indexOf(latest) + 1);
        r.put("productType", latest.productType);
        r.put("version", latest.version);
        r.put("description", latest.description);
        r.put("fileSize", (double) latest.size);
        // FileUtils.getNameFromUrl needs a '?' and two path segments: "<type>/<file>".
        r.put("fileUrl", base(ex) + "/" + prefix + "/firmware/" + latest.productType + "/" + latest.file.getFileName()
                + "?crc=" + String.format("%08x", crc32(readQuiet(latest.file))));
        r.put("status", "1");
        r.put("createAt", latest.date);
        r.put("createDate", latest.date);
        r.put("updateAt", latest.date);
        return ok(r);
    }

    private static Reply firmwareFile(String rest) throws IOException {
        String[] p = rest.split("/");
        for (Firmware f : firmware) {
            if (p.length == 3 && p[1].equals(String.valueOf(f.productType)) && p[2].equals(f.file.getFileName().toString())) {
                return new Reply(200, OK, null, null, Files.readAllBytes(f.file));
            }
        }
        return notFound();
    }

    /** A file of the data folder's download/: the app package that app-version.properties announces. */
    private static Reply download(String name) throws IOException {
        Path file = data.resolve("download").resolve(name);
        if (!Files.isRegularFile(file)) return notFound();
        return new Reply(200, OK, null, null, Files.readAllBytes(file));
    }

    /** Builds the packages firmware.txt lists into work/, then reads every package it holds. */
    private static void loadFirmware(Path data, Path work) throws IOException {
        firmware.clear();
        Map<String, String> descriptions = new HashMap<>();
        for (String line : Files.readAllLines(data.resolve("firmware.txt"))) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            String[] c = line.trim().split("\\s+", 5);
            int type = Integer.parseInt(c[0]);
            Path file = work.resolve("firmware").resolve(c[0]).resolve("v" + c[1] + ".bin");
            Files.createDirectories(file.getParent());
            Files.write(file, buildPackage(type, c[1], Integer.parseInt(c[2]), LocalDate.parse(c[3])));
            descriptions.put(type + "/" + c[1], c.length > 4 ? c[4] : "");
        }
        for (Path root : List.of(data.resolve("firmware"), work.resolve("firmware"))) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> files = Files.walk(root, 2)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".bin")).sorted().toList()) {
                    int type = Integer.parseInt(file.getParent().getFileName().toString());
                    Firmware f = readPackage(type, file, descriptions);
                    if (f == null) log("skipped firmware " + file + ": bad head or CRC");
                    else firmware.add(f);
                }
            }
        }
    }

    /** A package as the app's FirmwareDescriptor parses it: all values little-endian. */
    static byte[] buildPackage(int productType, String version, int componentSize, LocalDate date) {
        int[] v = Arrays.stream(version.split("\\.")).mapToInt(Integer::parseInt).toArray();
        byte[] component = new byte[componentSize];
        new Random(productType * 1_000_003L + version.hashCode()).nextBytes(component);
        // the image starts with its version, as the simulated devices read it after an update
        for (int i = 0; i < 3; i++) component[i] = (byte) v[i];
        int offset = 64 + 18 + 26 + 26, total = offset + componentSize + 8;
        ByteBuffer b = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        // package descriptor, 64 bytes
        b.put(new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xAA, (byte) 0xBB}).put((byte) 1)
                .put((byte) v[0]).put((byte) v[1]).put((byte) v[2]).putInt(total)
                .putShort((short) date.getYear()).put((byte) date.getMonthValue()).put((byte) date.getDayOfMonth())
                .put((byte) 1).putInt(0).putInt(0).putInt(0xFFFFFF);
        // future descriptor (18) and crop-type descriptor (26): heads only
        b.position(64).put((byte) 0x5A).put((byte) 0x01);
        b.position(82).put((byte) 0x5A).put((byte) 0x02);
        // component descriptor, 26 bytes
        b.position(108).put((byte) 0x5A).put((byte) 0x03).put((byte) productType)
                .put((byte) v[0]).put((byte) v[1]).put((byte) v[2]).putInt(offset).putInt(componentSize)
                .putInt(crc32(component));
        b.position(offset).put(component);
        // last 8 bytes: 4 unused, then the CRC32 of everything before them
        b.putInt(total - 4, crc32(Arrays.copyOf(b.array(), total - 8)));
        return b.array();
    }

    private static Firmware readPackage(int productType, Path file, Map<String, String> descriptions) throws IOException {
        byte[] p = Files.readAllBytes(file);
        if (p.length < 134 + 8 || (p[0] & 0xFF) != 0xAA || (p[1] & 0xFF) != 0xBB || (p[2] & 0xFF) != 0xAA || (p[3] & 0xFF) != 0xBB) return null;
        ByteBuffer b = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        if (b.getInt(p.length - 4) != crc32(Arrays.copyOf(p, p.length - 8)) || p[16] == 0) return null;
        long offset = b.getInt(114) & 0xFFFFFFFFL, length = b.getInt(118) & 0xFFFFFFFFL;
        if (offset + length > p.length - 8 || b.getInt(122) != crc32(Arrays.copyOfRange(p, (int) offset, (int) (offset + length)))) return null;
        String version = (p[5] & 0xFF) + "." + (p[6] & 0xFF) + "." + (p[7] & 0xFF);
        long date = LocalDate.of(b.getShort(12) & 0xFFFF, Math.max(1, p[14]), Math.max(1, p[15]))
                .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
        return new Firmware(productType, version, file, p.length, date, b.getInt(21) & 0xFFFFFFFFL, b.getInt(25) & 0xFFFFFFFFL,
                descriptions.getOrDefault(productType + "/" + version, ""));
    }

    /** The app's CRC32 (CRC32Utils): reflected polynomial 0xEDB88320, start 0, no final inversion. */
    static int crc32(byte[] bytes) {
        int c = 0;
        for (byte value : bytes) {
            int t = (c ^ value) & 0xFF;
            for (int k = 0; k < 8; k++) t = (t & 1) != 0 ? (t >>> 1) ^ 0xEDB88320 : t >>> 1;
            c = (c >>> 8) ^ t;
        }
        return c;
    }

    private static int compareVersions(String a, String b) {
        int[] x = Arrays.stream(a.split("\\.")).mapToInt(Integer::parseInt).toArray();
        int[] y = Arrays.stream(b.split("\\.")).mapToInt(Integer::parseInt).toArray();
        return Arrays.compare(x, y);
    }

    // ---------------------------------------------------------------- uploads and reports

    private static Reply uploadFile(Session s, HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) return fail("multipart/form-data expected");
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        Map<String, String> names = new HashMap<>();
        Map<String, byte[]> parts = multipart(ex.getRequestBody().readAllBytes(), boundary, names);
        byte[] bytes = parts.get("fileName");
        String fileName = names.get("fileName");
        if (bytes == null || fileName == null || fileName.isBlank()) return fail("part fileName with a file is required");
        String storagePath = parts.containsKey("storagePath") ? new String(parts.get("storagePath"), StandardCharsets.UTF_8).trim() : "";
        if (storagePath.isBlank()) return fail("part storagePath is required");
        String ossKey = storagePath + "/" + s.user.userId + "/" + token() + "/" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(ossKey, new Upload(ossKey, s.user.userId, storagePath, fileName, bytes));
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("ossKey", ossKey);
        r.put("fileSize", String.valueOf(bytes.length));
        r.put("showUrl", null);
        return ok(r);
    }

    private static Reply uploadLog(Session s, Map<String, String> f) {
        Upload upload = uploads.get(f.getOrDefault("ossKey", ""));
        if (upload == null || upload.userId != s.user.userId) return fail("unknown ossKey: " + f.get("ossKey"));
        if (f.getOrDefault("fileName", "").isBlank()) return fail("fileName is required");
        if (f.containsKey("fileSize") && !f.get("fileSize").equals(String.valueOf(upload.bytes.length))) {
            return fail("fileSize " + f.get("fileSize") + " does not match the stored " + upload.bytes.length);
        }
        logReports.add(new LogReport(s.user.userId, upload.ossKey, f.get("fileName"), f.get("fileSize"), f.get("type"), f.get("imei"), f.get("deviceCode")));
        return ok(null);
    }

    /** Accepts both key sets: userId/deviceId/deviceType/time/source/data and userId/bizKey/bizType/reportTime/statusInfo/extraInfo. */
    private static Reply deviceReports(Session s, HttpExchange ex, boolean batch) throws IOException {
        String imei = ex.getRequestHeaders().getFirst("IMEI");
        if (imei == null || !isRsaBlock(URLDecoder.decode(imei, StandardCharsets.UTF_8))) return fail("IMEI header missing or not an RSA-encrypted block");
        JsonElement body;
        try { body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)); }
        catch (RuntimeException e) { return fail("body is not JSON"); }
        List<JsonElement> items = new ArrayList<>();
        if (batch && body.isJsonArray()) body.getAsJsonArray().forEach(items::add);
        else if (!batch && body.isJsonObject()) items.add(body);
        else return fail(batch ? "a JSON array is expected" : "a JSON object is expected");
        List<DeviceReport> parsed = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isJsonObject()) return fail("item " + i + " is not an object");
            JsonObject o = items.get(i).getAsJsonObject();
            String userId = str(o, "userId", null), deviceId = str(o, "deviceId", "bizKey"), deviceType = str(o, "deviceType", "bizType");
            String time = str(o, "time", "reportTime");
            if (!String.valueOf(s.user.userId).equals(userId)) return fail("item " + i + ": userId " + userId + " is not the token's user");
            if (deviceId == null || deviceId.isBlank() || deviceType == null || deviceType.isBlank()) return fail("item " + i + ": device id and type are required");
            if (time == null || !time.matches("\\d+")) return fail("item " + i + ": time must be a number");
            parsed.add(new DeviceReport(s.user.userId, deviceId, deviceType, Long.parseLong(time),
                    str(o, "source", null), str(o, "data", "statusInfo"), str(o, "extraInfo", null)));
        }
        reports.addAll(parsed);
        return ok(null);
    }

    private static Reply useStatus(Session s, Map<String, String> f) {
        for (String key : List.of("bizType", "bizKey", "appVersion", "firmwareVersion", "timestamp")) {
            if (f.getOrDefault(key, "").isBlank()) return fail(key + " is required");
        }
        if (!f.get("timestamp").matches("\\d+")) return fail("timestamp must be a number");
        useStatuses.add(new UseStatus(s.user.userId, f.get("bizType"), f.get("bizKey"), f.get("appVersion"),
                f.get("firmwareVersion"), Long.parseLong(f.get("timestamp"))));
        return ok(null);
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> envelope(Reply r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("httpStatus", r.http);
        m.put("code", r.code);
        m.put("message", r.message);
        m.put("timestamp", String.valueOf(System.currentTimeMillis()));
        m.put("result", r.result);
        m.put("resultNum", r.result == null ? 0 : r.result instanceof List<?> l ? l.size() : 1);
        return m;
    }

    private static Reply ok(Object result) { return new Reply(200, OK, "success", result, null); }
    private static Reply fail(String message) { return new Reply(200, FAIL, message, null, null); }
    private static Reply unauthorized(String code, String message) { return new Reply(401, code, message, null, null); }
    private static Reply notFound() { return new Reply(404, FAIL, "not found", null, null); }

    /** "https://<host:port the request came to>", so returned links lead back here. */
    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "https://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort());
    }

    private static Map<String, String> query(HttpExchange ex) { return decodeForm(ex.getRequestURI().getRawQuery()); }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Part bodies by name; the file names of file parts go into fileNames. */
    private static Map<String, byte[]> multipart(byte[] body, String boundary, Map<String, String> fileNames) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(body, delimiter, headersEnd + 4);
            if (next < 0) break;
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (name != null) {
                parts.put(name, Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2)));
                if (fileName != null) fileNames.put(name, fileName);
            }
            pos = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String str(JsonObject o, String key, String otherKey) {
        JsonElement e = o.has(key) ? o.get(key) : otherKey != null ? o.get(otherKey) : null;
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static byte[] readQuiet(Path file) {
        try { return Files.readAllBytes(file); } catch (IOException e) { return new byte[0]; }
    }

    private static void loadUsers(Path file) throws IOException {
        users.clear();
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file)) { p.load(r); }
        Map<String, Map<String, String>> fields = new HashMap<>();
        for (String key : p.stringPropertyNames()) {
            int dot = key.lastIndexOf('.');
            if (dot > 0) fields.computeIfAbsent(key.substring(0, dot), a -> new LinkedHashMap<>()).put(key.substring(dot + 1), p.getProperty(key).trim());
        }
        fields.forEach((account, info) -> {
            String id = info.remove("userId");
            if (id == null) throw new IllegalArgumentException(file + ": " + account + " has no userId");
            users.put(account, new User(account, Integer.parseInt(id), Map.copyOf(info)));
        });
    }

    private static void log(String line) { System.out.println("[stub-server] " + line); }
}
