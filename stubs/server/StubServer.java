/*
 * Stand-in for the quiz-bank API server (outside this app, not available here): a small HTTP server on this machine
 * answering every endpoint the app calls (and serving the news pages) from data.json beside this file and from memory. Requests are forms posted to
 * /<endpoint>; every reply is {"c":0,"d":data} or {"c":1,"m":message}. It never takes a payment: every product is unpaid
 * (no explanations sent, a message instead) unless a test calls markPaid itself. Start it alone with `StubServer.main`.
 */
package edu;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StubServer {
    public static final int PORT = 18765;
    public static HttpServer server;
    public static JsonObject data;
    public static Map<String, Handler> handlers = new HashMap<>();
    public static List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public static List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
    public static List<Map<String, Object>> orders = Collections.synchronizedList(new ArrayList<>());
    public static Set<Integer> paid = Collections.synchronizedSet(new HashSet<>());
    public static Set<String> failing = Collections.synchronizedSet(new HashSet<>());
    public static Gson gson = new Gson();

    /** One endpoint: the form's params (and the raw body) to the reply's data. */
    public interface Handler {
        Object handle(Map<String, String> params, byte[] body) throws Exception;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on http://localhost:" + PORT + "/");
    }

    public static synchronized void start() {
        if (server != null)
            return;
        try {
            load();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void load() throws Exception {
        try (InputStreamReader in = new InputStreamReader(new FileInputStream("stubs/server/data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        handlers.put("0a5e51dff933c243", (p, body) -> questions(p));
        handlers.put("f5bf48aa40cad789", (p, body) -> product(Integer.parseInt(p.get("p"))));
        handlers.put("70a17ffa722a3985", (p, body) -> order(p));
        handlers.put("58a29f48262845e6", (p, body) -> userOrders(p.get("u")));
        handlers.put("a5531fbe06313d56", (p, body) -> news(p));
        handlers.put("ee337ff6e89cd6be", (p, body) -> {
            feedback.add(p);
            return null;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", StubServer::serve);
        server.createContext("/news/", StubServer::newsPage);
        AccountApi.register();
        server.start();
    }

    public static void markPaid(int productCode) {
        paid.add(productCode);
    }

    /** The next call to endpoint answers with an error. */
    public static void fail(String endpoint) {
        failing.add(endpoint);
    }

    public static void serve(HttpExchange exchange) {
        Map<String, Object> reply = new LinkedHashMap<>();
        try {
            String endpoint = exchange.getRequestURI().getPath().substring(1);
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
            if (String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).startsWith("application/x-www-form-urlencoded"))
                params.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            requests.add(endpoint);
            Handler handler = handlers.get(endpoint);
            if (handler == null)
                throw new IllegalArgumentException("未知接口 " + endpoint);
            if (failing.remove(endpoint))
                throw new IllegalStateException("服务器错误");
            reply.put("c", 0);
            reply.put("d", handler.handle(params, body));
        } catch (Exception e) {
            reply.put("c", 1);
            reply.put("m", e.getMessage());
        }
        try {
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            exchange.close();
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    public static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    public static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (form != null && !form.isEmpty())
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        return params;
    }

    /** Questions by id, in the order asked; explanations only for a paid product. */
    public static Object questions(Map<String, String> params) {
        boolean isPaid = paid.contains(Integer.parseInt(params.get("p")));
        Map<String, JsonObject> byId = new HashMap<>();
        for (JsonElement q : data.getAsJsonArray("questions"))
            byId.put(q.getAsJsonObject().get("i").getAsString(), q.getAsJsonObject());
        JsonArray list = new JsonArray();
        for (String id : params.get("q").split(",")) {
            JsonObject q = byId.get(id);
            if (q == null)
                continue;
            q = q.deepCopy();
            if (!isPaid)
                q.remove("j");
            list.add(q);
        }
        JsonObject d = new JsonObject();
        d.addProperty("ps", isPaid ? 1 : 0);
        d.addProperty("pm", isPaid ? "" : "开通VIP后可查看解析，点此开通");
        d.add("l", list);
        return d;
    }

    /** Product code: subject*10 + course*1000, +1 for predicted papers. */
    public static JsonObject product(int code) {
        JsonObject info = data.getAsJsonObject("products").getAsJsonObject(String.valueOf(code % 10)).deepCopy();
        info.addProperty("status", paid.contains(code) ? 1 : 0);
        return info;
    }

    /** Creates an unpaid order and its pay string for the chosen method (1 Alipay, 2 WeChat, 3 scan to pay). */
    public static Object order(Map<String, String> params) {
        int code = Integer.parseInt(params.get("p"));
        JsonObject info = product(code);
        long id = 20261210000L + orders.size() + 1;
        Map<String, Object> order = new LinkedHashMap<>();
        order.put("u", params.get("u"));
        order.put("n", info.get("name").getAsString());
        order.put("t", String.valueOf(id));
        order.put("dp", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        order.put("de", "");
        order.put("s", info.get("validDays").getAsInt());
        order.put("pi", info.get("price").getAsInt());
        order.put("ss", 0);
        orders.add(order);
        String pay;
        switch (params.get("t")) {
            case "1":
                pay = "out_trade_no=" + id + "&subject=" + info.get("name").getAsString() + "&total_fee=" + info.get("price").getAsInt();
                break;
            case "2":
                pay = "appId=" + params.get("a") + "&partnerId=stub&prepayId=" + id + "&nonceStr=" + Long.toHexString(id * 31)
                        + "&timeStamp=" + System.currentTimeMillis() / 1000 + "&sign=" + Integer.toHexString(String.valueOf(id).hashCode());
                break;
            default:
                pay = "http://localhost:" + PORT + "/qr?o=" + id;
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("o", id);
        d.put("s", pay);
        return d;
    }

    public static Object userOrders(String user) {
        List<Map<String, Object>> list = new ArrayList<>();
        synchronized (orders) {
            for (Map<String, Object> order : orders)
                if (String.valueOf(order.get("u")).equals(user))
                    list.add(order);
        }
        return list;
    }

    /** News of the course for the subject (s 0 = every subject). */
    public static Object news(Map<String, String> params) {
        JsonArray list = new JsonArray();
        for (JsonElement item : data.getAsJsonArray("news")) {
            int s = item.getAsJsonObject().get("s").getAsInt();
            if (s == 0 || String.valueOf(s).equals(params.get("s")))
                list.add(item);
        }
        return list;
    }

    /** The page each news item links to: its title and date. */
    public static void newsPage(HttpExchange exchange) throws IOException {
        for (JsonElement item : data.getAsJsonArray("news")) {
            JsonObject o = item.getAsJsonObject();
            if (o.get("u").getAsString().endsWith(exchange.getRequestURI().getPath())) {
                String title = o.get("t").getAsString();
                send(exchange, 200, "text/html; charset=utf-8", ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                        + title + "</h1><p>" + o.get("d").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 404, "text/html; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
    }
}
