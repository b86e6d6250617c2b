/* Stand-in for the game's servers, its CDN and the collectors the app reaches (see README, "Stand-in server"):
   one HTTP and HTTPS server on this machine's loopback, ports 80 and 443, which the app finds through its own URLs
   because the hosts file stubs/hosts maps every host name it names to 127.0.0.1 (jdk.net.hosts.file) and the
   build's certificate for those names is trusted (javax.net.ssl.trustStore). The game API is answered by GameApi,
   the cross-promo fetch, the profile pictures and every other GET by the files of stubs/cdn/<host>/<path>, and the
   collectors (analytics, GrowMobile) with 200, ixty by IxtyApi. Every request is kept, in order, for tests to
   read back. */
package standin;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    /** The password of the build's keystore and truststore (pom.xml, standin.password). */
    public static final String PASSWORD = "standin";

    /** The key, in the JVM's system properties, of what stops the server that holds the ports now. */
    private static final String LISTENING = "standin.listening";

    private static StandInServer instance;

    private final Path files = Paths.get(System.getProperty("standin.files", "stubs/cdn")).toAbsolutePath().normalize();
    private final List<Request> requests = new ArrayList<>();
    private final List<String> refused = new ArrayList<>();
    private final GameApi gameApi = new GameApi();
    private final IxtyApi ixtyApi = new IxtyApi();
    private Runnable stop;

    /** Starts the server once and returns it; later calls return the running one. Under Robolectric "once" is once
        per sandbox class loader (one for each graphics mode here), and only one server can hold the ports: a sandbox's
        server stops the other sandbox's and takes the ports back when its tests run again, keeping what it kept. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            instance = new StandInServer();
        }
        Object listening = System.getProperties().get(LISTENING);
        if (instance.stop == null || listening != instance.stop) {
            if (listening instanceof Runnable) {
                ((Runnable) listening).run();
            }
            try {
                instance.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server could not start on 127.0.0.1:80/443", e);
            }
            System.getProperties().put(LISTENING, instance.stop);
        }
        return instance;
    }

    /** The started server, or null. */
    public static synchronized StandInServer get() {
        return instance;
    }

    /** Every request received so far, in order. */
    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests to a host whose path starts with pathPrefix, in order. */
    public List<Request> requests(String host, String pathPrefix) {
        List<Request> result = new ArrayList<>();
        for (Request request : requests()) {
            if (request.host.equals(host) && request.path.startsWith(pathPrefix)) {
                result.add(request);
            }
        }
        return result;
    }

    /** The next request to this host is answered 500, as a collector that fails does. */
    public synchronized void refuseNext(String host) {
        refused.add(host);
    }

    /** Forgets the requests, the refusals and everything the game API kept. */
    public synchronized void clear() {
        requests.clear();
        refused.clear();
        gameApi.clear();
        ixtyApi.clear();
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in server");
            thread.setDaemon(true);
            return thread;
        });
        HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            server.start();
        }
        stop = () -> {
            http.stop(0);
            https.stop(0);
            executor.shutdown();
        };
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin/keystore.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange);
            boolean refuse;
            synchronized (this) {
                requests.add(request);
                refuse = refused.remove(request.host);
            }
            Answer answer = refuse ? new Answer(500, null, "") : answer(request);
            if (answer.type != null) {
                exchange.getResponseHeaders().set("Content-Type", answer.type);
            }
            exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer.body);
            }
        } finally {
            exchange.close();
        }
    }

    private Answer answer(Request request) throws IOException {
        switch (request.host) {
            case "api.gamestudio.example":
                if (request.path.startsWith(GameApi.PATH)) {
                    String json = gameApi.answer(request.path.substring(GameApi.PATH.length()).replace("/", ""), request);
                    return json == null ? Answer.NOT_FOUND : new Answer(200, "application/json", json);
                }
                break;
            case "logs.gamestudio.example":
            case "demo-game.analytics-host.example":
                // MH analytics batches: only the status is read
                return new Answer(200, null, "");
            case "api.growmobile.com":
                return new Answer(200, "application/json", "{}");
            case "api.ixty.io":
                return new Answer(200, "application/json", ixtyApi.answer(request));
            case "stats2.analytics-host.example":
                if (request.path.equals("/api/v1/CrossFetch")) {
                    return crossFetch(request);
                }
                break;
            case "graph.facebook.com":
                if (request.path.endsWith("/picture")) {
                    return file("/graph.facebook.com/picture.jpg");
                }
                break;
        }
        return request.method.equals("GET") ? file("/" + request.host + request.path) : Answer.NOT_FOUND;
    }

    // The promo list is a file; the app sends back the hash it last saved, and an unchanged list is 304.
    private Answer crossFetch(Request request) throws IOException {
        Answer answer = file("/stats2.analytics-host.example/api/v1/CrossFetch.json");
        String hash = JsonParser.parseString(new String(answer.body, StandardCharsets.UTF_8))
                .getAsJsonObject().get("hash").getAsString();
        return hash.equals(request.param("req_hash")) ? new Answer(304, null, "") : answer;
    }

    private Answer file(String name) throws IOException {
        Path file = files.resolve(name.substring(1)).normalize();
        if (!file.startsWith(files) || !Files.isRegularFile(file)) {
            return Answer.NOT_FOUND;
        }
        String fileName = file.getFileName().toString();
        String extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
        String type;
        switch (extension) {
            case "json": type = "application/json"; break;
            case "zip": type = "application/zip"; break;
            case "jpg": type = "image/jpeg"; break;
            case "png": type = "image/png"; break;
            case "csv": type = "text/plain"; break;
            default: type = "text/html; charset=utf-8";
        }
        return new Answer(200, type, Files.readAllBytes(file));
    }

    /** One request the server received. */
    public static final class Request {
        public final String method;
        /** The Host header's name, without a port. */
        public final String host;
        public final String path;
        /** The raw query string ("" when there is none). */
        public final String query;
        /** The request headers, names case-insensitive. */
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "" : hostHeader.replaceFirst(":\\d+$", "").toLowerCase();
            path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            query = rawQuery == null ? "" : rawQuery;
            headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            headers.putAll(exchange.getRequestHeaders());
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The first value of a query parameter, or else of a form parameter of the body (URL-decoded), or null. */
        public String param(String name) {
            List<String> values = params(query, name);
            List<String> types = headers.get("Content-Type");
            if (values.isEmpty() && types != null && types.get(0).startsWith("application/x-www-form-urlencoded")) {
                values = params(bodyText(), name);
            }
            return values.isEmpty() ? null : values.get(0);
        }

        /** Every value of a query parameter (URL-decoded), in order. */
        public List<String> params(String name) {
            return params(query, name);
        }

        private static List<String> params(String encoded, String name) {
            List<String> values = new ArrayList<>();
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String key = equals < 0 ? pair : pair.substring(0, equals);
                if (decode(key).equals(name)) {
                    values.add(equals < 0 ? "" : decode(pair.substring(equals + 1)));
                }
            }
            return values;
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
    }

    private static final class Answer {
        static final Answer NOT_FOUND = new Answer(404, null, "");

        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
