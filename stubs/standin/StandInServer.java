package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the servers the app and its SDK talk to (black sign, user and coin, statistics,
 * ad config, attribution, business): a local HTTP server on 127.0.0.1 that answers each request
 * with the reply the run registered for its path, or a file from the folder the run gave it, and
 * 404 otherwise. It keeps every request it got. It has no logic of its own.
 */
public class StandInServer {

    /** One request as received. */
    public static class Received {
        public final String method;
        public final String path;
        public final String body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    private volatile File folder;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static StandInServer start() throws IOException {
        StandInServer standIn = new StandInServer();
        standIn.server.start();
        return standIn;
    }

    /** The base URL, ending in "/", to use as a host setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers requests to the path (without the query) with this body. */
    public StandInServer reply(String path, String body) {
        return reply(path, body.getBytes(StandardCharsets.UTF_8));
    }

    public StandInServer reply(String path, byte[] body) {
        replies.put(path, body);
        return this;
    }

    /** Answers paths with no registered reply from the files under this folder. */
    public StandInServer serveFiles(File folder) {
        this.folder = folder;
        return this;
    }

    public List<Received> requests() {
        return received;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        received.add(new Received(exchange.getRequestMethod(), path, body));
        // The reply is chosen by path alone, so the method, query and body never change the
        // answer, unlike the servers this imitates.
        byte[] reply = replies.get(path);
        if (reply == null && folder != null) {
            File file = new File(folder, path);
            if (file.isFile()) {
                reply = Files.readAllBytes(file.toPath());
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }
}
