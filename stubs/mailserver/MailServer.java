/*
 * Stand-in for the game's mail server, which cannot be had here. It serves what ULModuleEmail
 * calls, POST <base>/sendEmailToUser and GET <base>/getUserEmail?gameId=&userId=, answering
 * {"code": 0 on success, "msg": ..., "data": ...}, and keeps the mails in memory per game and user.
 * Start it with: mvn -B -q compile exec:java -Dexec.args=PORT (default 18080).
 */
package mailserver;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each POST body is parsed as JSON and passed to send, which rejects a missing or empty userIds
 * array or title with code 1, then builds one mail object and files that same object under a
 * "gameId/userId" key for every listed user; mail ids come from a counter starting at 1.
 * Expiration is turned into an absolute expireTime in milliseconds (60 seconds sent at now = 1000
 * gives 61000; 0 stays 0). A GET through read drops mails whose expireTime has passed from that
 * user's list before answering. Both methods are synchronized because the handlers share the map
 * and the counter.
 */
public class MailServer {
    public static final String BASE = "/email2";

    private final HttpServer server;
    private final Map<String, List<JsonObject>> mailsByUser = new HashMap<>();
    private int nextMailId = 1;

    private MailServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE + "/sendEmailToUser", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JsonValue body = Json.parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                answer(exchange, send(body.asObject()));
            }
        });
        server.createContext(BASE + "/getUserEmail", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                answer(exchange, read(query.getOrDefault("gameId", ""), query.getOrDefault("userId", "")));
            }
        });
        server.start();
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes a free port.
     */
    public static MailServer start(int port) throws IOException {
        return new MailServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Keeps one copy of the mail for each user; expiration is in seconds, 0 = never.
     */
    private synchronized JsonObject send(JsonObject mail) {
        JsonArray userIds = mail.get("userIds") != null && mail.get("userIds").isArray() ? mail.get("userIds").asArray() : new JsonArray();
        String title = mail.getString("title", "");
        if (userIds.isEmpty()) {
            return result(1, "userIds is empty", null);
        }
        if (title.isEmpty()) {
            return result(1, "title is empty", null);
        }
        long now = System.currentTimeMillis();
        long expiration = mail.getLong("expiration", 0);
        JsonObject stored = new JsonObject()
                .add("emailId", nextMailId++)
                .add("title", title)
                .add("content", mail.getString("content", ""))
                .add("attachment", mail.get("attachment") != null ? mail.get("attachment") : new JsonArray())
                .add("sendTime", now)
                .add("expireTime", expiration > 0 ? now + expiration * 1000 : 0);
        for (JsonValue userId : userIds) {
            String key = mail.get("gameId") + "/" + (userId.isString() ? userId.asString() : userId.toString());
            List<JsonObject> mails = mailsByUser.get(key);
            if (mails == null) {
                mails = new ArrayList<>();
                mailsByUser.put(key, mails);
            }
            mails.add(stored);
        }
        return result(0, "success", stored);
    }

    private synchronized JsonObject read(String gameId, String userId) {
        if (userId.isEmpty()) {
            return result(1, "userId is empty", null);
        }
        JsonArray data = new JsonArray();
        List<JsonObject> mails = mailsByUser.get(gameId + "/" + userId);
        if (mails != null) {
            long now = System.currentTimeMillis();
            for (Iterator<JsonObject> it = mails.iterator(); it.hasNext(); ) {
                JsonObject mail = it.next();
                long expireTime = mail.getLong("expireTime", 0);
                if (expireTime > 0 && expireTime <= now) {
                    it.remove();
                } else {
                    data.add(mail);
                }
            }
        }
        return result(0, "success", data);
    }

    private static JsonObject result(int code, String msg, JsonValue data) {
        JsonObject result = new JsonObject().add("code", code).add("msg", msg);
        return data != null ? result.add("data", data) : result;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int split = pair.indexOf('=');
                if (split > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, JsonObject result) throws IOException {
        byte[] body = result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        MailServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("mail server stand-in on http://127.0.0.1:" + server.getPort() + BASE);
    }
}
