// Stand-in for the vendor's pay, verify and SDK update servers.
package com.seldator.vendor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the vendor's servers: a small HTTP server on a free loopback port. A run reaches it
 * through the JVM's proxy settings (useAsProxy), so the URLs in the code stay as they are.
 * GET /vrpay/alipay checks the seller's sign and issues an Alipay order string; POST
 * /pay/verify/alipay answers "1" for a paid result that matches an order it issued, else "0".
 * serveHttps adds its HTTPS hosts: the SDK update server, with update.json and update_test.json
 * from its own settings (setUpdate) and the manager APK's bytes at the url that they name, and the
 * passport host's time.
 */
public class VendorServer {
    private final HttpServer server;
    private HttpsServer https;
    private final String sellerSecret;
    private final String alipayAppId;
    private final Map<String, String> issuedOrders = new ConcurrentHashMap<>();
    private final Map<String, String> updates = new ConcurrentHashMap<>();
    private volatile boolean dropApkDownload;
    public static final String APK_URL = "https://updates.example/seldator_sdk.apk";
    public static final byte[] APK = new byte[8192];

    public VendorServer(String sellerSecret, String alipayAppId) throws IOException {
        this.sellerSecret = sellerSecret;
        this.alipayAppId = alipayAppId;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/vrpay/alipay", this::order);
        server.createContext("/pay/verify/alipay", this::verify);
        setUpdate("update.json", 21, false);
        setUpdate("update_test.json", 21, false);
        server.start();
    }

    /** Points the JVM's HTTP proxy at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** What update.json or update_test.json announce. */
    public void setUpdate(String file, int versionCode, boolean forceUpdate) {
        JsonObject update = new JsonObject();
        update.addProperty("versionCode", versionCode);
        update.addProperty("forceUpdate", forceUpdate);
        update.addProperty("url", APK_URL);
        update.addProperty("updateMessage", "SDK manager " + versionCode);
        updates.put(file, update.toString());
    }

    /** From now on the APK download breaks off halfway, as when the network drops. */
    public void dropApkDownload() {
        dropApkDownload = true;
    }

    /**
     * Serves the update files, the APK and GET /api/common/getTimestamp (this clock's seconds)
     * over HTTPS on loopback port 443, the port that the update and passport hosts' URLs imply.
     * Its key is the JVM's default key store (javax.net.ssl.keyStore); a run reaches it through
     * its hosts file and trust store.
     */
    public void serveHttps() throws IOException, NoSuchAlgorithmException {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        for (String file : new String[]{"update.json", "update_test.json"}) {
            https.createContext("/" + file, exchange -> answer(exchange, 200, updates.get(file)));
        }
        https.createContext("/seldator_sdk.apk", this::apk);
        https.createContext("/api/common/getTimestamp",
                exchange -> answer(exchange, 200, String.valueOf(System.currentTimeMillis() / 1000)));
        https.start();
    }

    public void stop() {
        server.stop(0);
        if (https != null) {
            https.stop(0);
        }
    }

    private void apk(HttpExchange exchange) throws IOException {
        if (!dropApkDownload) {
            answer(exchange, 200, APK, "application/vnd.android.package-archive");
            return;
        }
        // Chunked, so that the client sees the body end before its last chunk.
        exchange.sendResponseHeaders(200, 0);
        exchange.getResponseBody().write(APK, 0, APK.length / 2);
        exchange.getResponseBody().flush();
        throw new IOException("APK download dropped");
    }

    private void order(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = parse(query);
        for (String name : new String[]{"total_amount", "body", "subject", "app_id", "order_id", "timestamp", "version", "sign"}) {
            if (params.get(name) == null || params.get(name).isEmpty()) {
                answer(exchange, 400, "missing " + name);
                return;
            }
        }
        String signed = query.substring(0, query.lastIndexOf("&sign="));
        if (!md5(signed + sellerSecret).equals(params.get("sign"))) {
            answer(exchange, 403, "wrong sign");
            return;
        }
        String yuan;
        try {
            yuan = new BigDecimal(params.get("total_amount")).movePointLeft(2).toPlainString();
        } catch (NumberFormatException e) {
            answer(exchange, 400, "bad total_amount");
            return;
        }
        issuedOrders.put(params.get("order_id"), yuan);
        String orderStr = "app_id=" + encode(alipayAppId) + "&out_trade_no=" + encode(params.get("order_id"))
                + "&total_amount=" + yuan + "&subject=" + encode(params.get("subject"));
        JsonObject data = new JsonObject();
        data.addProperty("data", orderStr);
        answer(exchange, 200, data.toString());
    }

    private void verify(HttpExchange exchange) throws IOException {
        String verified = "0";
        try {
            JsonObject response = JsonParser.parseString(parse(read(exchange.getRequestBody())).get("result"))
                    .getAsJsonObject().getAsJsonObject("alipay_trade_app_pay_response");
            String issued = issuedOrders.get(response.get("out_trade_no").getAsString());
            if (issued != null && new BigDecimal(issued).compareTo(new BigDecimal(response.get("total_amount").getAsString())) == 0) {
                verified = "1";
            }
        } catch (RuntimeException e) {
            verified = "0";
        }
        answer(exchange, 200, verified);
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static String md5(String content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void answer(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        answer(exchange, status, body.getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
    }
}
