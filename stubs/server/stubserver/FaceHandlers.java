// Server stand-in for the face service: sign-in that issues csrf tokens, and a compare endpoint that accepts only those tokens.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FaceHandlers {
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void register(HttpServer s) {
        s.createContext("/api/idap/v2/ssoLogin", ex -> {
            Map<String, String> q = StubServer.query(ex);
            JSONObject answer = new JSONObject();
            for (String key : new String[]{"app_id", "nonce", "user_id", "sign"}) {
                if (q.get(key) == null || q.get(key).isEmpty()) {
                    answer.put("code", "400101");
                    answer.put("msg", "missing " + key);
                    StubServer.send(ex, answer);
                    return;
                }
            }
            String token = UUID.randomUUID().toString().replace("-", "");
            TOKENS.add(token);
            JSONObject result = new JSONObject();
            result.put("needAuth", "0");
            result.put("needLogReport", "0");
            result.put("activeType", String.valueOf(1 + RANDOM.nextInt(3)));
            result.put("lips", RANDOM.nextInt(10) + " " + RANDOM.nextInt(10) + " " + RANDOM.nextInt(10) + " " + RANDOM.nextInt(10));
            result.put("protocolName", "人脸识别服务协议");
            result.put("protocolCorpName", "示例科技有限公司");
            answer.put("code", "0");
            answer.put("msg", "success");
            answer.put("csrfToken", token);
            answer.put("result", result);
            StubServer.send(ex, answer);
        });
        s.createContext("/api/idap/v2/faceCompare", ex -> {
            Map<String, Object> parts = StubServer.parts(ex);
            Object token = parts.get("csrfToken");
            Object pic = parts.get("facePic");
            JSONObject answer = new JSONObject();
            if (!(token instanceof String) || !TOKENS.contains(token)) {
                answer.put("code", "400102");
                answer.put("msg", "invalid csrfToken");
            } else if (!(pic instanceof byte[]) || ((byte[]) pic).length < 2
                    || ((byte[]) pic)[0] != (byte) 0xFF || ((byte[]) pic)[1] != (byte) 0xD8) {
                answer.put("code", "400103");
                answer.put("msg", "no JPEG face image");
            } else {
                String orderNo = String.valueOf(parts.get("orderNo"));
                JSONObject result = new JSONObject();
                result.put("sign", sign(token + "|" + orderNo, (byte[]) pic));
                result.put("liveRate", "99");
                result.put("similarity", "90");
                result.put("orderNo", orderNo);
                answer.put("code", "0");
                answer.put("msg", "success");
                answer.put("result", result);
            }
            StubServer.send(ex, answer);
        });
    }

    private static String sign(String text, byte[] image) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md.digest(image)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
