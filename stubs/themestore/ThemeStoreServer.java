/*
 * Stand-in for the theme store's download API, which can't be reached here: a small JDK HTTP
 * server over a folder of .mtz files, on this machine only.
 *   GET /thm/download/v2/<id>  {"apiData":{"downloadUrl":"<URL-encoded link>","fileSize":<bytes>}}
 *                              from <folder>/<id>.mtz; an unknown id answers {"code":404}
 *   GET /files/<id>.mtz        that file (the link above points here)
 * By hand: java stubs/themestore/ThemeStoreServer.java <folder> <port>, then start the app with
 * -Dkit.store.url=http://127.0.0.1:<port>/thm/download/v2/
 */
package themestore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.file.Files;

public class ThemeStoreServer implements HttpHandler {

    private static final String API = "/thm/download/v2/";
    private static final String FILES = "/files/";

    private final File folder;
    private final HttpServer server;

    /** Port 0 takes a free one; getPort() tells which. */
    public ThemeStoreServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File served = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        byte[] body;
        int status = 200;
        if (path.startsWith(API)) {
            File file = new File(served.getPath() + ".mtz");
            if (file.isFile()) {
                String link = "http://127.0.0.1:" + getPort() + FILES + file.getName();
                body = ("{\"apiData\":{\"downloadUrl\":\"" + URLEncoder.encode(link, "UTF-8")
                        + "\",\"fileSize\":" + file.length() + "}}").getBytes("UTF-8");
            } else {
                body = "{\"code\":404}".getBytes("UTF-8");
            }
        } else if (path.startsWith(FILES) && served.isFile()) {
            body = Files.readAllBytes(served.toPath());
        } else {
            status = 404;
            body = new byte[0];
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ThemeStoreServer server = new ThemeStoreServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("theme store stand-in on http://127.0.0.1:" + server.getPort() + API);
    }
}
