// Stand-in for the SDK's backend (config and telemetry service), as a small working replacement.
//
// Run with the JDK alone (single-file source launch):
//   java stubs/backend/Backend.java <port> <configDir> <dataDir>
// - GET  /v1/config?appKey=K[&variant=V] serves <configDir>/K.V.json when a variant is asked and that
//   file exists, else <configDir>/K.json; an unknown key gets 403.
// - POST /v1/telemetry appends the body, one line per event, to <dataDir>/telemetry.jsonl.
// On first start it makes a self-signed key for localhost/127.0.0.1 with keytool, in
// <dataDir>/backend.p12 (password "changeit"). A JVM client trusts it through the standard
// properties: -Djavax.net.ssl.trustStore=<dataDir>/backend.p12 -Djavax.net.ssl.trustStorePassword=changeit
// -Djavax.net.ssl.trustStoreType=PKCS12.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {
    private static final char[] PASSWORD = "changeit".toCharArray();

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java Backend.java <port> <configDir> <dataDir>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        Path configDir = Path.of(args[1]);
        Path dataDir = Path.of(args[2]);
        Files.createDirectories(dataDir);
        Path keyStoreFile = dataDir.resolve("backend.p12");
        if (!Files.exists(keyStoreFile)) makeKey(keyStoreFile);
        Path telemetryFile = dataDir.resolve("telemetry.jsonl");

        HttpsServer server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStoreFile)));
        server.createContext("/v1/config", exchange -> handle(exchange, () -> serveConfig(exchange, configDir)));
        server.createContext("/v1/telemetry", exchange -> handle(exchange, () -> storeTelemetry(exchange, telemetryFile)));
        server.createContext("/", exchange -> handle(exchange, () -> respond(exchange, 404, "")));
        server.start();
        System.out.println("Backend stand-in on https://localhost:" + port
                + " configs=" + configDir.toAbsolutePath() + " data=" + dataDir.toAbsolutePath());
    }

    private interface Handler {
        void run() throws IOException;
    }

    private static void handle(HttpExchange exchange, Handler handler) {
        try (exchange) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            handler.run();
        } catch (IOException e) {
            System.err.println("request failed: " + e);
        }
    }

    private static void serveConfig(HttpExchange exchange, Path configDir) throws IOException {
        if (!exchange.getRequestMethod().equals("GET")) {
            respond(exchange, 405, "");
            return;
        }
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String appKey = query.get("appKey");
        String variant = query.get("variant");
        if (!isSafeName(appKey)) {
            respond(exchange, 403, "");
            return;
        }
        Path file = configDir.resolve(appKey + ".json");
        if (isSafeName(variant) && Files.isRegularFile(configDir.resolve(appKey + "." + variant + ".json"))) {
            file = configDir.resolve(appKey + "." + variant + ".json");
        }
        if (!Files.isRegularFile(file)) {
            respond(exchange, 403, "");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        respond(exchange, 200, Files.readString(file));
    }

    private static void storeTelemetry(HttpExchange exchange, Path telemetryFile) throws IOException {
        if (!exchange.getRequestMethod().equals("POST")) {
            respond(exchange, 405, "");
            return;
        }
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace('\n', ' ');
        }
        synchronized (Backend.class) {
            Files.writeString(telemetryFile, body + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        respond(exchange, 204, "");
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery == null) return result;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            result.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return result;
    }

    /** A key or variant must not reach outside the config folder. */
    private static boolean isSafeName(String name) {
        return name != null && !name.isEmpty() && name.matches("[A-Za-z0-9_-]+");
    }

    private static void makeKey(Path keyStoreFile) throws Exception {
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "backend",
                "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.toString(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("keytool failed");
    }

    private static SSLContext sslContext(Path keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }
}
