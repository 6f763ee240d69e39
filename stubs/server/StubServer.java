/*
 * All state is static and nothing resets it, so loaded, hooks and speed keep whatever every call
 * since initLib left there.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's own server, which cannot be had here. It serves the login and tool
 * configs from the data files beside it, sends SMS codes (it prints them) and checks them, checks
 * passwords against the first one it saw for an account, accepts one-key, app and test tokens,
 * and records reports and saved speed-up settings. Answers are {"code":0|1,"msg":...,"data":...}.
 * <p>
 * Start it from the project's root: {@code java stubs/server/StubServer.java [port]}
 */
public class StubServer {
    public static final Path DATA = Paths.get("stubs", "server");
    /** Numbers of virtual carriers cannot receive codes: they are asked to send an SMS instead. */
    public static final String UPSTREAM_SMS_PREFIX = "170";

    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, String> passwords = new ConcurrentHashMap<>();
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    public final Map<String, Map<String, String>> saved = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;

    public StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SDK server stand-in at " + stub.url());
    }

    /** The base URL that the SDK's options take. */
    public String url() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        byte[] answer = answer(exchange.getRequestURI().getPath().substring("/api/".length()), form)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private String answer(String api, Map<String, String> form) throws IOException {
        String phone = form.getOrDefault("phone", "");
        String token = form.getOrDefault("token", "");
        switch (api) {
            case "login-config":
                return ok(read("login-config.json"));
            case "tool-config":
                return form.getOrDefault("uid", "").isEmpty() ? fail("请先登录") : ok(read("tool-config.json"));
            case "sms-send":
                return sendCode(phone);
            case "login-sms":
                String code = codes.get(phone);
                return code != null && code.equals(form.get("code")) && codes.remove(phone, code)
                        ? login(phone) : fail("验证码错误");
            case "login-password":
                String account = form.getOrDefault("account", "");
                String password = form.getOrDefault("password", "");
                if (account.isEmpty() || password.isEmpty()) {
                    return fail("请输入账号和密码");
                }
                String seen = passwords.putIfAbsent(account, password);
                return seen == null || seen.equals(password) ? login(account) : fail("密码错误");
            case "login-onekey":
                String number = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8);
                return isPhone(number) ? login(number) : fail("一键登录失败，请使用其他方式登录");
            case "login-app":
                String name = form.getOrDefault("name", "");
                return name.isEmpty() || token.isEmpty() || token.equals("null") ? fail("App 授权失败") : login("app:" + name);
            case "login-test":
                return token.isEmpty() ? fail("请输入测试账号") : login("test:" + token);
            case "report":
                reports.add(form);
                return ok("{}");
            case "tool-speedupSave":
                saved.put(form.getOrDefault("uid", ""), form);
                return ok("{}");
            default:
                return fail("unknown api " + api);
        }
    }

    private String sendCode(String phone) {
        if (!isPhone(phone)) {
            return fail("请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        if (phone.startsWith(UPSTREAM_SMS_PREFIX)) {
            return "{\"code\":0,\"msg\":\"请发送短信完成验证\",\"data\":{\"smsPhone\":\"1069000\",\"smsBody\":\"DL" + code + "\"}}";
        }
        System.out.println("SMS to " + phone + ": " + code);
        return ok("{}");
    }

    private static boolean isPhone(String phone) {
        return phone.matches("1\\d{10}");
    }

    private static String login(String account) {
        return ok("{\"uid\":\"u-" + account.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
    }

    private static String ok(String data) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    private static String fail(String msg) {
        return "{\"code\":1,\"msg\":\"" + msg + "\"}";
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(file)), StandardCharsets.UTF_8);
    }
}
