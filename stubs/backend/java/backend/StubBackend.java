// Stands in for the app's backend (not available): a small HTTPS server on 127.0.0.1 that answers
// the app's API, own-ads and domain-document calls from the data files under /backend/, with the
// API bodies encrypted the way DecryptInterceptor.kt decrypts them.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubBackend {

    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpsServer server;
    private final ExecutorService executor;
    private final List<ServerSocket> checkers = new ArrayList<>();
    private int checkerPort;
    private final Map<Integer, JsonObject> servers = new HashMap<>();
    private final List<String> supportMessages = new CopyOnWriteArrayList<>();
    private final List<String> bannerLogs = new CopyOnWriteArrayList<>();
    private final List<String> trackStats = new CopyOnWriteArrayList<>();
    private final List<String> purchases = new CopyOnWriteArrayList<>();

    private StubBackend(HttpsServer server, ExecutorService executor) {
        this.server = server;
        this.executor = executor;
    }

    /** Starts the server and the local checker, and publishes the address as storageFolder/test2/domains. */
    public static StubBackend start(File storageFolder) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend.p12"))) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        StubBackend backend = new StubBackend(server, executor);
        server.createContext("/", backend::handle);
        server.start();

        for (JsonElement e : GSON.fromJson(backend.data("servers.json"), JsonArray.class)) {
            JsonObject s = e.getAsJsonObject();
            backend.servers.put(s.get("openvpn_servers_id").getAsInt(), s);
        }
        // One free port, the same on every server's address, is the config's local_cheker_port.
        for (JsonObject s : backend.servers.values()) {
            backend.checkerPort = backend.openChecker(s.get("ip").getAsString(), backend.checkerPort);
        }

        File domains = new File(storageFolder, "test2/domains");
        domains.getParentFile().mkdirs();
        Files.write(domains.toPath(), encrypt(backend.address()).getBytes(StandardCharsets.UTF_8));
        return backend;
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        for (ServerSocket s : checkers) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /** Messages posted to /api/support-message. */
    public List<String> supportMessages() {
        return List.copyOf(supportMessages);
    }

    /** JSON bodies posted to /api/multi-metric/add-to-log. */
    public List<String> bannerLogs() {
        return List.copyOf(bannerLogs);
    }

    /** Query strings of the own-ads trackStats calls. */
    public List<String> trackStats() {
        return List.copyOf(trackStats);
    }

    /** JSON bodies posted to /api/purchase and /api/purchase-temp. */
    public List<String> purchases() {
        return List.copyOf(purchases);
    }

    // Accepts TCP connections on ip:port and closes each one: the app's reachability check.
    private int openChecker(String ip, int port) throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(ip, port));
        checkers.add(socket);
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    socket.accept().close();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "stub-backend-checker-" + ip);
        t.setDaemon(true);
        t.start();
        return socket.getLocalPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.startsWith("/api/")) {
                api(ex, path.substring("/api/".length()), body);
            } else if (path.equals("/api_google.php")) {
                String query = ex.getRequestURI().getRawQuery();
                Map<String, String> params = form(query);
                if ("getAdsData".equals(params.get("method"))) {
                    send(ex, 200, "application/json", data("own-ads.json"));
                } else if ("trackStats".equals(params.get("method"))) {
                    trackStats.add(query);
                    send(ex, 200, "text/plain", "ok");
                } else {
                    send(ex, 404, "text/plain", "not found");
                }
            } else if (path.equals("/docs/urls")) {
                send(ex, 200, "text/plain",
                        Base64.getEncoder().encodeToString(address().getBytes(StandardCharsets.UTF_8)));
            } else if (path.matches("/(flags|banners)/[a-z0-9]+\\.png")
                    && StubBackend.class.getResource("/backend" + path) != null) {
                byte[] png;
                try (InputStream in = StubBackend.class.getResourceAsStream("/backend" + path)) {
                    png = in.readAllBytes();
                }
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(png);
                }
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, String body) throws Exception {
        String[] parts = path.split("/");
        if (path.equals("checker")) {
            sendApi(ex, 200, "ok");
        } else if (path.equals("openvpn-server")) {
            sendApi(ex, 200, data("servers.json"));
        } else if (parts.length == 3 && parts[0].equals("openvpn-server") && parts[1].equals("free-config")
                && parts[2].matches("\\d+")) {
            JsonObject server = servers.get(Integer.parseInt(parts[2]));
            JsonElement config = GSON.fromJson(data("configs.json"), JsonObject.class).get(parts[2]);
            if (server != null && server.get("type").getAsInt() != 1) {
                sendApi(ex, 403, "{\"message\":\"VIP server: an account is needed\"}");
            } else if (config == null) {
                sendApi(ex, 404, "{\"message\":\"not found\"}");
            } else {
                sendApi(ex, 200, GSON.toJson(config));
            }
        } else if ((parts.length == 3 && parts[0].equals("openvpn-server") && parts[1].equals("config"))
                || path.equals("user")) {
            sendApi(ex, 401, "{\"message\":\"Unauthorized\"}");
        } else if (path.equals("purchase-temp") || path.equals("purchase")) {
            purchases.add(body);
            sendApi(ex, 403, "{\"message\":\"Purchase refused\"}");
        } else if (path.equals("app-configuration")) {
            sendApi(ex, 200, data("app-configuration.json"));
        } else if (path.equals("get-my-ip")) {
            InetAddress caller = ex.getRemoteAddress().getAddress();
            JsonObject answer = new JsonObject();
            answer.addProperty("ip", caller.getHostAddress());
            answer.addProperty("country", country(caller));
            sendApi(ex, 200, GSON.toJson(answer));
        } else if (path.equals("multi-metric/add-to-log")) {
            bannerLogs.add(body);
            sendApi(ex, 200, "ok");
        } else if (path.equals("firebase-token")) {
            sendApi(ex, 200, "ok");
        } else if (path.equals("offer")) {
            sendApi(ex, 200, data("offers.json"));
        } else if (path.equals("faq")) {
            sendApi(ex, 200, data("faq.json"));
        } else if (path.equals("support-message")) {
            supportMessages.add(form(body).getOrDefault("message", ""));
            sendApi(ex, 200, "ok");
        } else if (path.equals("referral")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("refLink", "https://" + address() + "/ref/"
                    + refCode(ex.getRequestHeaders().getFirst("Authorization")));
            answer.addProperty("countRef", 0);
            sendApi(ex, 200, GSON.toJson(answer));
        } else {
            sendApi(ex, 404, "{\"message\":\"not found\"}");
        }
    }

    // The referral code: 8 hex digits of the token's SHA-256, or "guest" without a token.
    private static String refCode(String authorization) throws Exception {
        String token = authorization == null ? "" : authorization.replaceFirst("^Bearer\\s*", "").trim();
        if (token.isEmpty() || token.equals("null")) {
            return "guest";
        }
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(String.format("%02x", hash[i]));
        }
        return code.toString();
    }

    // The country of the first range in ip-country.txt ("<address>/<bits> <country>") that holds the caller.
    private String country(InetAddress caller) throws IOException {
        byte[] a = caller.getAddress();
        for (String line : data("ip-country.txt").split("\n")) {
            String[] cols = line.trim().split("\\s+", 2);
            if (cols.length < 2) {
                continue;
            }
            String[] range = cols[0].split("/");
            byte[] base = InetAddress.getByName(range[0]).getAddress();
            int bits = Integer.parseInt(range[1]);
            boolean match = base.length == a.length;
            for (int i = 0; match && i < bits; i++) {
                int mask = 0x80 >> (i % 8);
                match = (a[i / 8] & mask) == (base[i / 8] & mask);
            }
            if (match) {
                return cols[1];
            }
        }
        return "Unknown";
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return fields;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    // A data file's text, with each "{address}" replaced by this server's address and
    // "{checkerPort}" by the local checker's port.
    private String data(String name) throws IOException {
        try (InputStream in = StubBackend.class.getResourceAsStream("/backend/" + name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{address}", address())
                    .replace("{checkerPort}", String.valueOf(checkerPort));
        }
    }

    // Every body under /api/ goes out encrypted.
    private void sendApi(HttpExchange ex, int code, String text) throws Exception {
        send(ex, code, "text/plain", encrypt(text));
    }

    private void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Base64(IV 16 bytes + AES-256-CBC/PKCS5 ciphertext), key SHA-256("free.vpn.proxy.secure"). */
    private static String encrypt(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest("free.vpn.proxy.secure".getBytes(StandardCharsets.UTF_8));
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + sealed.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(sealed, 0, out, 16, sealed.length);
        return Base64.getEncoder().encodeToString(out);
    }
}
