package dyserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Replacement for the app's servers (they can't be had here). The app keeps its own URLs; the JVM's
 * standard proxy settings send every http and https request to this one port, which answers plain
 * proxy requests and CONNECT (then TLS with a keytool-made certificate). Every request is a form POST;
 * the answer is picked by its form field "route", whatever the host or path. A GET for a picture (the
 * image urls the data names) gets the one placeholder picture, data/picture.png. State lives in the
 * route classes and changes with each call; reference data comes from stubs/server/data.
 */
public final class DyServer {

    /** One route: the posted form in, the JSON object the app's parser reads out. */
    public interface Route {
        JsonObject answer(Map<String, String> form) throws Exception;
    }

    private static DyServer current;

    private final Map<String, Route> routes = new HashMap<>();
    public final Data data;
    private final byte[] picture;
    public final AccountRoutes accounts;
    public final HomeRoutes home;
    public final MarketRoutes market;
    public final CookedRoutes cooked;
    public final Orders orders = new Orders();
    public final FreshRoutes fresh;
    public final PromotionRoutes promotion;
    public final CarPassingRoutes carPassing;
    public final CarPoolingRoutes carPooling;
    public final ResidenceRoutes residence;
    public final ServiceRoutes service;

    private final ServerSocket front;
    private final HttpServer http;
    private final HttpsServer https;

    private DyServer(int port, String keystore, String dataDir) throws Exception {
        data = new Data(dataDir);
        picture = Files.readAllBytes(Paths.get(dataDir, "picture.png"));
        accounts = new AccountRoutes(this);
        home = new HomeRoutes(this);
        market = new MarketRoutes(this);
        cooked = new CookedRoutes(this);
        fresh = new FreshRoutes(this);
        promotion = new PromotionRoutes(this);
        carPassing = new CarPassingRoutes(this);
        carPooling = new CarPoolingRoutes(this);
        residence = new ResidenceRoutes(this);
        service = new ServiceRoutes(this);

        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.start();

        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        // The JVM's default TLS provider (Conscrypt inside a Robolectric test): not pinned on purpose.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();

        front = new ServerSocket();
        front.setReuseAddress(true);
        front.bind(new InetSocketAddress(lo, port));
        Thread t = new Thread(this::acceptLoop, "dyserver-front");
        t.setDaemon(true);
        t.start();
    }

    /** Starts a server with fresh state (stopping the one before), on the port and files the build sets. */
    public static synchronized DyServer start() throws Exception {
        if (current != null) {
            current.stop();
        }
        current = new DyServer(Integer.parseInt(System.getProperty("server.port", "18080")),
                System.getProperty("server.keystore", "target/server-tls/server.p12"),
                System.getProperty("server.data", "stubs/server/data"));
        return current;
    }

    public static DyServer current() {
        return current;
    }

    /** Sets the answer for a route; returns the one it had. */
    public Route add(String route, Route r) {
        return routes.put(route, r);
    }

    public void stop() {
        // not under the lock the routes answer under: http.stop waits for a request in hand to finish
        synchronized (this) {
            if (front.isClosed()) {
                return;
            }
            try {
                front.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
        http.stop(0);
        https.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("GET") && ex.getRequestURI().getPath().matches(".*\\.(png|jpe?g|gif)")) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, picture.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(picture);
            }
            return;
        }
        Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String route = form.getOrDefault("route", "");
        Route r = routes.get(route);
        byte[] out;
        int code = 200;
        try {
            JsonObject reply;
            synchronized (this) {
                reply = r == null ? null : r.answer(form);
            }
            if (reply == null) {
                code = 404;
                out = "{\"return_msg\":\"unknown route\"}".getBytes(StandardCharsets.UTF_8);
            } else {
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = ("{\"return_msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[dyserver] " + code + " " + route + " " + form);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void acceptLoop() {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                Thread t = new Thread(() -> relay(client), "dyserver-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** A plain proxy request goes on to the http server as it is; CONNECT is answered, then tunnelled to TLS. */
    private void relay(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            byte[] head = readHead(in);
            int target = http.getAddress().getPort();
            if (new String(head, StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                c.getOutputStream().write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                c.getOutputStream().flush();
                head = new byte[0];
                target = https.getAddress().getPort();
            }
            try (Socket s = new Socket(InetAddress.getLoopbackAddress(), target)) {
                s.getOutputStream().write(head);
                Thread up = new Thread(() -> pipe(in, s), "dyserver-up");
                up.setDaemon(true);
                up.start();
                pipe(s.getInputStream(), c);
                up.join(1000);
            }
        } catch (Exception ignored) {
            // closed by either side
        }
    }

    private static byte[] readHead(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int state = 0;
        while (state < 4) {
            int ch = in.read();
            if (ch < 0) {
                break;
            }
            b.write(ch);
            state = (ch == '\r' && (state == 0 || state == 2)) || (ch == '\n' && (state == 1 || state == 3)) ? state + 1 : 0;
        }
        return b.toByteArray();
    }

    private static void pipe(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // closed
        }
    }

    /** Runs alone: the app (or anything using these proxy settings) can then be pointed at it. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("[dyserver] proxy on 127.0.0.1:" + System.getProperty("server.port", "18080"));
        Thread.currentThread().join();
    }
}
