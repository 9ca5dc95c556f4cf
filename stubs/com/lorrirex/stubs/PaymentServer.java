/*
 * Runs one in-memory HTTP server on a free loopback port picked by the system, so callers must get
 * addresses from url(). Each handler reads the request body as a URL-encoded form and replies
 * through answer(), which always sends JSON with HTTP status 200, refusals included. The carts map
 * links submit, markPaid and status. One counter numbers both the purchase order ids and the staff
 * payment ids.
 */
package com.lorrirex.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the payment services on 127.0.0.1 (they are not rebuilt), one HTTP server:
 * - POST /gkash/submit, the GKash gateway's e-wallet charge: checks the signature, records the
 *   cart, and answers status "88" for a wallet code that approveWallet() named, else "66";
 * - POST /gkash/status, the payment status endpoint: answers {"resp": {...}} from the recorded
 *   carts ("88" once the charge or markPaid() paid it);
 * - POST /pantry/verify_qr_code, the pantry staff check: a code that registerStaff() named is paid
 *   (payment_status "77"), any other is refused with a message and payment_status "99".
 */
public class PaymentServer {
    private final HttpServer server;
    private final ObjectMapper json = new ObjectMapper();
    private final String cid;
    private final String signatureKey;

    private final Set<String> approvedWallets = ConcurrentHashMap.newKeySet();
    private final Map<String, String> staff = new ConcurrentHashMap<>();
    private final Map<String, Cart> carts = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    public volatile String lastCartId;

    private static class Cart {
        boolean paid;
        String poid;
    }

    public PaymentServer(String cid, String signatureKey) throws IOException {
        this.cid = cid;
        this.signatureKey = signatureKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gkash/submit", ex -> answer(ex, submit(form(ex))));
        server.createContext("/gkash/status", ex -> answer(ex, status(form(ex))));
        server.createContext("/pantry/verify_qr_code", ex -> answer(ex, verify(form(ex))));
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void approveWallet(String code) {
        approvedWallets.add(code);
    }

    /** Records the cart of a charge, unpaid, as the gateway does for a signed charge. */
    public void recordCart(String cartId) {
        carts.put(cartId, new Cart());
        lastCartId = cartId;
    }

    public void markPaid(String cartId) {
        Cart cart = carts.get(cartId);
        cart.paid = true;
        cart.poid = "PO" + ids.incrementAndGet();
    }

    public void registerStaff(String code, String fullname) {
        staff.put(code, fullname);
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> submit(Map<String, String> f) {
        Map<String, Object> r = new LinkedHashMap<>();
        String cartId = f.get("v_cartid");
        r.put("cartid", cartId);
        String expected = sha512((signatureKey + ";" + cid + ";" + cartId + ";"
                + f.get("v_amount").replace(".", "") + ";" + f.get("v_currency")).toUpperCase());
        if (!cid.equals(f.get("CID")) || !expected.equals(f.get("signature"))) {
            r.put("status", "99");
            r.put("description", "Invalid signature");
            return r;
        }
        recordCart(cartId);
        if (approvedWallets.contains(f.get("wechatauthcode"))) {
            markPaid(cartId);
            r.put("status", "88");
            r.put("description", "Payment success");
            r.put("POID", carts.get(cartId).poid);
        } else {
            r.put("status", "66");
            r.put("description", "Payment declined");
        }
        return r;
    }

    private Map<String, Object> status(Map<String, String> f) {
        Map<String, Object> resp = new LinkedHashMap<>();
        Cart cart = carts.get(f.get("cartid"));
        resp.put("cartid", f.get("cartid"));
        resp.put("status", cart == null ? "404" : cart.paid ? "88" : "66");
        resp.put("POID", cart == null ? null : cart.poid);
        return Map.of("resp", resp);
    }

    private Map<String, Object> verify(Map<String, String> f) {
        Map<String, Object> r = new LinkedHashMap<>();
        String name = staff.get(f.get("qr_code_data"));
        if (name == null) {
            r.put("status", "error");
            r.put("message", "QR code not recognised");
            r.put("staff_verified", false);
            r.put("payment_status", "99");
            return r;
        }
        int id = ids.incrementAndGet();
        r.put("status", "success");
        r.put("message", "Paid by staff");
        r.put("payment_id", "PAY" + id);
        r.put("staff_verified", true);
        r.put("staff", Map.of("fullname", name, "email", ""));
        r.put("payment_status", "77");
        r.put("transaction_id", "TX" + id);
        return r;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> f = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    private void answer(HttpExchange ex, Map<String, Object> body) throws IOException {
        byte[] bytes = json.writeValueAsBytes(body);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String sha512(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%0128x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
