/*
 * Stand-in for the account endpoints of the quiz-bank server (see StubServer): sign-in (a new user id for a device
 * without one, a fresh token, the feature bits of data.json, no WeChat AppID), gender, password, avatar (upload ticket,
 * the JPEG upload and the uploaded image served back), and WeChat bind / user info, which stand in for a WeChat sign-in that is not available here: they always refuse.
 */
package edu;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class AccountApi {
    /** Last gender set (param s), last password set (param w) and last avatar JPEG received. */
    public static String gender;
    public static String password;
    public static byte[] avatar;
    /** The last user id given out. */
    public static AtomicInteger users = new AtomicInteger(1000);

    public static void register() {
        StubServer.handlers.put("b8f3a61d4c2e9075", (p, body) -> Map.of(
                "i", p.containsKey("u") ? Integer.parseInt(p.get("u")) : users.incrementAndGet(),
                "at", UUID.randomUUID().toString().replace("-", ""),
                "fl", StubServer.data.get("features").getAsInt(),
                "wp", ""));
        StubServer.handlers.put("3c3662bcb661d6de", (p, body) -> {
            gender = p.get("s");
            return Map.of("s", Integer.parseInt(gender));
        });
        StubServer.handlers.put("7d4e2a9c5b1f6038", (p, body) -> {
            if (p.get("w").isEmpty())
                throw new IllegalArgumentException("密码不能为空");
            password = p.get("w");
            return null;
        });
        StubServer.handlers.put("3c095b3d7ecf41ad", (p, body) -> Map.of("t", "1", "p", "b/" + p.get("u") + ".jpg", "g", p.get("u")));
        StubServer.handlers.put("upload", (p, body) -> {
            avatar = body;
            return Map.of("u", "http://localhost:" + StubServer.PORT + "/b/" + p.get("g") + ".jpg");
        });
        StubServer.server.createContext("/b/", exchange -> StubServer.send(exchange, 200, "image/jpeg", avatar));
        StubServer.Handler refuse = (p, body) -> {
            throw new IllegalStateException("微信登录暂不可用");
        };
        StubServer.handlers.put("2cde15bdeda0715e", refuse);
        StubServer.handlers.put("aaca0f5eb4d2d98a", refuse);
    }
}
