/*
 * Stand-in for the log server that LogUpload sends the app's log files to (the real one can't be
 * had). It listens on 127.0.0.1 and stores each POSTed file under its "name" query parameter in a
 * directory. Start: java -cp <classes> standin.LogServer [port [dir]]   (defaults: 8765, log-uploads)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class LogServer {
    private final HttpServer server;
    private final File dir;

    public LogServer(int port, File dir) throws IOException {
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/log", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int code = 400;
        String name = null;
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String param : query.split("&")) {
                if (param.startsWith("name=")) {
                    name = new File(URLDecoder.decode(param.substring(5), StandardCharsets.UTF_8.name())).getName();
                }
            }
        }
        if ("POST".equals(exchange.getRequestMethod()) && name != null && !name.isEmpty()) {
            try (InputStream in = exchange.getRequestBody()) {
                Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            System.out.println("log server: got " + name);
            code = 200;
        }
        byte[] body = (code == 200 ? "OK" : "Bad request").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File dir = new File(args.length > 1 ? args[1] : "log-uploads");
        new LogServer(port, dir).start();
        System.out.println("log server on 127.0.0.1:" + port + ", storing in " + dir.getAbsolutePath());
    }
}
