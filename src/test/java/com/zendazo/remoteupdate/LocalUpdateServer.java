package com.zendazo.remoteupdate;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test server on 127.0.0.1 standing in for the update server (index.json and the update files,
 * with Range requests) and for the truck box REST API (the route list p_WlanUpdRoute).
 */
class LocalUpdateServer {
    private final HttpServer mServer;
    final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    final Map<String, byte[]> files = new HashMap<>();
    volatile String indexJson = null;
    volatile String boxRoute = "";

    LocalUpdateServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    String address() {
        return "127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** base URL of the update server, as the setting "UpdateServerUrl" takes it */
    String updateUrl() {
        return "http://" + address() + "/update/v1/";
    }

    String fileUrl(String name) {
        return "http://" + address() + "/files/" + name;
    }

    void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String range = ex.getRequestHeaders().getFirst("Range");
        byte[] body = readAll(ex.getRequestBody());
        requests.add(ex.getRequestMethod() + " " + path + (range != null ? " " + range : ""));

        if (path.endsWith("/index.json") && indexJson != null) {
            send(ex, 200, indexJson.getBytes(StandardCharsets.UTF_8), null);
        } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
            byte[] file = files.get(path.substring(7));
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
