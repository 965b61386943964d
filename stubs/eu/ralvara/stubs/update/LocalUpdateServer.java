package eu.ralvara.stubs.update;

/*
 * STAND-IN: the update server of the remote-update part and the truck box's REST side, one HTTP
 * server on 127.0.0.1. The update server serves the files of stubs/update-data (editable): under
 * its base URL /update/v1/ each channel's index.json (index.json for no channel, beta/index.json
 * for "beta", ...) and the update files (files/, with Range requests); "{server}" in an index.json
 * stands for this server's own http://127.0.0.1:port. The box keeps its route list p_WlanUpdRoute
 * (empty at the start), read and written by TruckboxFirewallUnlocker.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server on a free port of 127.0.0.1; requests keeps each request as "METHOD path [range]".
 */
public class LocalUpdateServer {
    private static final String BASE = "/update/v1/";

    private final HttpServer mServer;
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public volatile String boxRoute = "";

    public LocalUpdateServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** host:port, as the setting "TruckboxAddress" takes it */
    public String address() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** base URL of the update server, as the setting "UpdateServerUrl" takes it */
    public String updateUrl() {
        return "http://" + address() + BASE;
    }

    /** URL of an update file of stubs/update-data/files */
    public String fileUrl(String name) {
        return updateUrl() + "files/" + name;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A file of stubs/update-data (path relative to it), or null. */
    public static byte[] dataFile(String path) throws IOException {
        InputStream in = path.isEmpty() || path.endsWith("/") ? null : LocalUpdateServer.class.getResourceAsStream("/update-data/" + path);
        if (in == null)
            return null;
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        byte[] body = readAll(ex.getRequestBody());
        requests.add(ex.getRequestMethod() + " " + path + (range != null ? " " + range : ""));

        // the updater asks for <base><channel>/ + "/index.json": empty path parts are left out
        byte[] file = path.startsWith(BASE) ? dataFile(path.substring(BASE.length()).replaceAll("/+", "/").replaceFirst("^/", "")) : null;
        if (file != null && path.endsWith("/index.json")) {
            String index = new String(file, StandardCharsets.UTF_8).replace("{server}", "http://" + address());
            send(ex, 200, index.getBytes(StandardCharsets.UTF_8), null);
        } else if (file != null) {
            if (range != null && range.startsWith("bytes=")) {
                int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                byte[] rest = new byte[file.length - from];
                System.arraycopy(file, from, rest, 0, rest.length);
                send(ex, 206, rest, "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            } else {
                send(ex, 200, file, null);
            }
        } else if (path.equals("/config/ConfigDB/CPARAMS") && ex.getRequestMethod().equals("GET")) {
            String xml = "<d><l f=\"ConfigDB\"><l f=\"CPARAMS\"><u f=\"p_Other\">1</u><s f=\"p_WlanUpdRoute\">"
                    + boxRoute + "</s></l></l></d>";
            send(ex, 200, xml.getBytes(StandardCharsets.UTF_8), null);
        } else if (path.equals("/config/ConfigDB") && ex.getRequestMethod().equals("POST")) {
            Matcher m = Pattern.compile("<s f=\"p_WlanUpdRoute\">([^<]*)</s>").matcher(new String(body, StandardCharsets.UTF_8));
            if (m.find()) {
                boxRoute = m.group(1);
                send(ex, 200, new byte[0], null);
            } else {
                send(ex, 400, new byte[0], null);
            }
        } else {
            send(ex, 404, new byte[0], null);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, String contentRange) throws IOException {
        if (contentRange != null)
            ex.getResponseHeaders().add("Content-Range", contentRange);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
