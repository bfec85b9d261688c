/*
 * Stand-in for the app's backend server, which can't be had: a small working replacement of its
 * API (see README). JDK only; start it from the project's root with
 *     java stubs/ApiServer.java [port] [places.json]
 * It listens on 127.0.0.1 (port 8080 by default) and keeps members, pending codes, invitations and
 * redemptions in memory. Places come from stubs/places.json. The text message is not sent: the
 * code it would carry is printed with the phone number on standard output (the stand-in for the
 * SMS gateway).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ApiServer {
    static final String IOS_URL = "https://apps.example.org/nhsag2020/ios";
    static final String ANDROID_URL = "https://apps.example.org/nhsag2020/android";

    static class Member {
        String name, phone, inviteCode, registerTime;
        int invited = 0;
        boolean redeemed = false;
    }

    static final Map<String, Member> members = new HashMap<>();
    static final Map<String, String> pendingCodes = new HashMap<>();
    static final SecureRandom random = new SecureRandom();
    static String places;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        places = new String(Files.readAllBytes(Paths.get(args.length > 1 ? args[1] : "stubs/places.json")), StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", ApiServer::handle);
        server.start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + port + "/api/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String reply;
        synchronized (members) {
            reply = answer(path, form);
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String answer(String path, Map<String, String> form) {
        String phone = form.getOrDefault("phone", "");
        String name = form.getOrDefault("name", "");
        Member member = members.get(phone);
        switch (path) {
            case "signin":
                if (member == null || !member.name.equals(name))
                    return fail("查無此會員，請確認姓名與手機");
                sendCode(phone);
                return ok("\"\"");
            case "register": {
                if (member != null)
                    return fail("此手機已註冊");
                String registerCode = form.getOrDefault("register_code", "");
                if (!registerCode.isEmpty() && inviter(registerCode) == null)
                    return fail("邀請碼不存在");
                sendCode(phone);
                return ok("\"\"");
            }
            case "verify": {
                String code = pendingCodes.get(phone);
                if (code == null || !code.equals(form.get("verify_code")))
                    return fail("驗證碼錯誤");
                if ("regist".equals(form.get("type"))) {
                    if (member != null)
                        return fail("此手機已註冊");
                    Member inviter = inviter(form.getOrDefault("register_code", ""));
                    member = new Member();
                    member.name = name;
                    member.phone = phone;
                    member.inviteCode = newInviteCode();
                    member.registerTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                    members.put(phone, member);
                    if (inviter != null)
                        inviter.invited++;
                } else if (member == null) {
                    return fail("查無此會員");
                }
                pendingCodes.remove(phone);
                return ok(String.format("{\"RegisterTime\": %s, \"InviteCode\": %s}", quote(member.registerTime), quote(member.inviteCode)));
            }
            case "profile":
                if (member == null)
                    return fail("查無此會員");
                return ok(String.format("{\"Point\": %d, \"GetState\": %d, \"iOSURL\": %s, \"AndroidURL\": %s}",
                        member.invited, member.redeemed ? 1 : 0, quote(IOS_URL), quote(ANDROID_URL)));
            case "redeem":
                if (member == null)
                    return fail("查無此會員");
                if (member.redeemed)
                    return fail("已領取過現場禮");
                member.redeemed = true;
                return ok("\"\"");
            case "place":
                return ok(places);
            default:
                return fail("無此功能");
        }
    }

    static Member inviter(String inviteCode) {
        for (Member m : members.values())
            if (m.inviteCode.equals(inviteCode))
                return m;
        return null;
    }

    static String newInviteCode() {
        String code;
        do {
            code = String.format("%06X", random.nextInt(0x1000000));
        } while (inviter(code) != null);
        return code;
    }

    static void sendCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        pendingCodes.put(phone, code);
        System.out.println("SMS to " + phone + ": verification code " + code);
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    static String ok(String data) {
        return "{\"code\": 200, \"reason\": \"\", \"data\": " + data + "}";
    }

    static String fail(String reason) {
        return "{\"code\": 400, \"reason\": " + quote(reason) + ", \"data\": \"\"}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
