// Part of the backend stand-in: the HTTP server (reached as the app's proxy), routing API methods and operator routes.
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Backend {
    public final Store store;
    private final HttpServer server;
    private final Map<String, Handler> api = new HashMap<String, Handler>();
    private final Map<String, Handler> ops = new HashMap<String, Handler>();
    private final byte[] placeholder;
    /** Each request's method and URL, as a server's access log keeps them (proxies log the same). */
    public final List<String> accessLog = Collections.synchronizedList(new ArrayList<String>());

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8080;
        Backend b = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + b.port() + "/ (use it as the HTTP proxy)");
    }

    public static Backend start(int port) throws Exception {
        Backend b = new Backend(port);
        b.server.start();
        return b;
    }

    private Backend(int port) throws Exception {
        store = new Store();
        placeholder = Files.readAllBytes(new File(Store.dir(), "placeholder.png").toPath());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        AccountApi.register(this);
        PlaceApi.register(this);
        ActivityApi.register(this);
        OrderApi.register(this);
        RentApi.register(this);
        MoneyApi.register(this);
        MemberApi.register(this);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers an API method (the last path segment, matched case-insensitively). */
    public void on(String method, Handler h) {
        api.put(method.toLowerCase(), h);
    }

    /** An API method for the signed-in user. */
    public interface UserHandler {
        JsonObject handle(Req r, JsonObject user) throws Exception;
    }

    /** Registers an API method for the user Store.auth finds; without one it answers {expired, "登录已失效，请重新登录"}. */
    public void onUser(String method, int expired, UserHandler h) {
        on(method, r -> {
            JsonObject u = store.auth(r);
            return u == null ? Store.fail(expired, "登录已失效，请重新登录") : h.handle(r, u);
        });
    }

    /** Registers an operator route /op/<name>. */
    public void op(String name, Handler h) {
        ops.put(name.toLowerCase(), h);
    }

    private void serve(HttpExchange x) {
        try {
            accessLog.add(x.getRequestMethod() + " " + x.getRequestURI());
            String path = x.getRequestURI().getRawPath();
            if (path == null) {
                path = "/";
            }
            path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            String lower = path.toLowerCase();
            int asmx = lower.indexOf(".asmx/");
            if (asmx >= 0 || lower.startsWith("/op/")) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                Handler h = asmx >= 0 ? api.get(name.toLowerCase()) : ops.get(name.toLowerCase());
                Map<String, String> params = new LinkedHashMap<String, String>();
                parse(x.getRequestURI().getRawQuery(), params);
                byte[] body = readAll(x.getRequestBody());
                String type = x.getRequestHeaders().getFirst("Content-Type");
                if (body.length > 0 && (type == null || !type.toLowerCase().startsWith("multipart/"))) {
                    parse(new String(body, "UTF-8"), params);
                }
                if (h == null) {
                    json(x, 404, Store.fail(-1, "未知接口"));
                    return;
                }
                JsonObject reply;
                try {
                    synchronized (store) {
                        reply = h.handle(new Req(path, params));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    json(x, 500, Store.fail(-1, String.valueOf(e.getMessage())));
                    return;
                }
                json(x, 200, reply == null ? Store.fail(-1, "无结果") : reply);
            } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || lower.endsWith(".gif")) {
                byte[] data = store.file(path);
                String type = data != null && !lower.endsWith(".png") ? "image/jpeg" : "image/png";
                send(x, 200, type, data != null ? data : placeholder);
            } else {
                Map<String, String> params = new LinkedHashMap<String, String>();
                parse(x.getRequestURI().getRawQuery(), params);
                String[] page = ActivityApi.page(store, new Req(path, params));
                String title = esc(page == null ? "页面不存在" : page[0]);
                String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><p>" + esc(page == null ? "您访问的页面不存在。" : page[1]) + "</p></body></html>";
                send(x, page == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                json(x, 500, Store.fail(-1, String.valueOf(e.getMessage())));
            } catch (Exception ignored) {
                // the client has gone
            }
        } finally {
            x.close();
        }
    }

    private static void parse(String s, Map<String, String> into) throws Exception {
        if (s == null || s.length() == 0) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange x, int status, JsonObject o) throws Exception {
        send(x, status, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange x, int status, String type, byte[] data) throws Exception {
        x.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(x.getRequestMethod())) {
            x.sendResponseHeaders(status, -1);
            return;
        }
        x.sendResponseHeaders(status, data.length);
        OutputStream out = x.getResponseBody();
        out.write(data);
        out.close();
    }
}
