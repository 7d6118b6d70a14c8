// Stand-in for the app's own backend: a small in-memory server on the JDK's
// com.sun.net.httpserver that answers every api_* URL and the storage JSON files the app requests
// (test source root, package stubs.backend). Start it with BackendServer.start(port) or main().
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The HTTP side: reads form params (url-encoded body and query string), the Bearer token and the
 * Device-Id header, lets Backend answer, and writes JSON. Also the small Java API the tests use.
 * Storage files are read from stubs/backend/storage, relative to the working directory.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 18089;
    private static final String STORAGE_DIR = "stubs/backend/storage";

    private static BackendServer instance;

    private final HttpServer server;
    private final ExecutorService executor;
    private volatile Backend backend;

    private BackendServer(int port) throws IOException {
        backend = new Backend(new File(STORAGE_DIR));
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "backend-stand-in");
                thread.setDaemon(true);
                return thread;
            }
        });
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** Starts the server on the port; with a server already running it does nothing. */
    public static synchronized BackendServer start(int port) {
        if (instance == null) {
            try {
                instance = new BackendServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot start the backend stand-in on port " + port, e);
            }
        }
        return instance;
    }

    /** The running instance, null when none runs. */
    public static synchronized BackendServer get() {
        return instance;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            server.stop(0);
            executor.shutdownNow();
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Clears all accounts and state and reloads the storage files. */
    public void reset() {
        backend = new Backend(new File(STORAGE_DIR));
    }

    /** Registers an account as sign-up would; returns its ref_id. */
    public String createUser(String email, String password) {
        return backend.createUser(email, password);
    }

    /**
     * The reset token last issued by the send-reset-link request for this e-mail, null when none
     * is waiting (never issued or used up).
     */
    public String resetTokenFor(String email) {
        return backend.resetTokenFor(email);
    }

    public void setTotal(String email, double total) {
        backend.setTotal(email, total);
    }

    /** The account JSON (as sign-in answers it), null for an unknown e-mail. */
    public String accountJson(String email) {
        return backend.accountJson(email);
    }

    /** Appends an offer (Offer JSON object) to an offers file such as "Android_US.json", in memory. */
    public void addOffer(String fileName, String offerJson) {
        backend.addOffer(fileName, offerJson);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Backend.Reply reply;
        try {
            Map<String, String> params = new HashMap<>();
            readForm(exchange.getRequestURI().getRawQuery(), params);
            Scanner body = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            readForm(body.hasNext() ? body.next() : "", params);
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String bearer = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)
                ? authorization.substring(7).trim() : null;
            reply = backend.handle(exchange.getRequestMethod().toUpperCase(Locale.US),
                exchange.getRequestURI().getPath(), params, bearer,
                exchange.getRequestHeaders().getFirst("Device-Id"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Backend.Reply.message(500, "Server error.");
        }
        byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    private static void readForm(String form, Map<String, String> params) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    public static void main(String[] args) {
        start(DEFAULT_PORT);
        System.out.println("Backend stand-in listening on http://localhost:" + DEFAULT_PORT);
    }
}
