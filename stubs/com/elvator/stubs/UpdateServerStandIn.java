package com.elvator.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the maker's update server (checkupdate.do) and download server (getfullurl.do and
 * the file itself), which are outside programs. One HTTP server on this machine's loopback
 * answers all three from a folder of release files: for a program whose package ends in
 * ".name", name.apk is the release and name.properties gives its version, code and desc; size
 * and md5 are computed from the apk as it is served. {@link #start} points
 * com.elvator.common.UpdateChecker at it through the system properties update.checkurl and
 * update.fullurl.
 */
public final class UpdateServerStandIn {
    private final File folder;
    private final HttpServer server;

    private UpdateServerStandIn(File folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static UpdateServerStandIn start(File folder) throws IOException {
        UpdateServerStandIn standIn = new UpdateServerStandIn(folder);
        System.setProperty("update.checkurl", standIn.url() + "/market/checkupdate.do");
        System.setProperty("update.fullurl", standIn.url() + "/MarketSite/getfullurl.do");
        return standIn;
    }

    /** The port stays closed after this, so UpdateChecker finds the server down. */
    public void stop() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            if (path.endsWith("/checkupdate.do")) {
                reply(exchange, checkUpdate(form.get("name")));
            } else if (path.endsWith("/getfullurl.do")) {
                String pkg = String.valueOf(form.get("package"));
                File apk = new File(folder, pkg.substring(pkg.lastIndexOf('.') + 1) + ".apk");
                if (!apk.isFile()) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                reply(exchange, new JSONObject().put("filePath", apk.getName()).put("mirror", url() + "/download/"));
            } else if (path.startsWith("/download/")) {
                File file = new File(folder, new File(path.substring("/download/".length())).getName());
                if (!file.isFile()) {
                    send(exchange, 404, new byte[0]);
                    return;
                }
                exchange.sendResponseHeaders(200, file.length());
                try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                    in.transferTo(out);
                }
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (JSONException e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject checkUpdate(String name) throws IOException, JSONException {
        File apk = new File(folder, name + ".apk");
        File info = new File(folder, name + ".properties");
        if (name == null || !apk.isFile() || !info.isFile()) {
            return new JSONObject().put("success", false);
        }
        Properties release = new Properties();
        try (InputStream in = new FileInputStream(info)) {
            release.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        return new JSONObject().put("success", true)
                .put("version", release.getProperty("version"))
                .put("code", Integer.parseInt(release.getProperty("code")))
                .put("desc", release.getProperty("desc", ""))
                .put("size", apk.length())
                .put("md5", md5(apk));
    }

    private static Map<String, String> readForm(InputStream body) throws IOException {
        Map<String, String> form = new HashMap<>();
        String text = new String(body.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(in.readAllBytes())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static void reply(HttpExchange exchange, JSONObject json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
