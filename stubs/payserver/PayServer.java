/*
 * Stand-in for the membership pay server (which can't be had here). It answers OrderActivity's
 * POST /v1/weixin/apppay.json (form fields appId, userId, totalFee) with the prepay fields that
 * WeChat's PayReq needs, made from the request; a request without a whole positive totalFee gets
 * status 400. Start it with: java -cp target/classes payserver.PayServer [port] (default 8080).
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PayServer {
    private final HttpServer server;

    public PayServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/weixin/apppay.json", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String fee = form.getOrDefault("totalFee", "");
        if (!"POST".equals(exchange.getRequestMethod()) || !fee.matches("[1-9][0-9]*")) {
            reply(exchange, 400, "{\"error\":\"invalid totalFee\"}");
            return;
        }
        String appId = form.getOrDefault("appId", "");
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = md5("appid=" + appId + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid=stand-in"
                + "&prepayid=" + prepayId + "&timestamp=" + timestamp + "&totalfee=" + fee);
        reply(exchange, 200, "{\"appid\":\"" + appId + "\",\"partnerid\":\"stand-in\",\"prepayid\":\"" + prepayId
                + "\",\"package\":\"Sign=WXPay\",\"noncestr\":\"" + nonce + "\",\"timestamp\":\"" + timestamp
                + "\",\"extdata\":\"totalFee=" + fee + "\",\"sign\":\"" + sign + "\"}");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new PayServer(port).start();
        System.out.println("pay server stand-in on http://127.0.0.1:" + port + "/v1/weixin/apppay.json");
    }
}
