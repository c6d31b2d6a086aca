// Server stand-in for the OCR endpoints: login, authorization record, and card reading from a QR code (key=value lines) in the uploaded image.
package stubserver;

import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class OcrHandlers {
    private static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    public static void register(HttpServer s) {
        s.createContext("/api/ocr/login", ex -> {
            Map<String, String> query = StubServer.query(ex);
            JSONObject body = StubServer.json(ex);
            for (String key : new String[]{"app_id", "nonce", "user_id", "sign"}) {
                String value = query.get(key);
                if (value == null || value.isEmpty() || "null".equals(value)) {
                    StubServer.send(ex, answer("-1", key + " is missing", null));
                    return;
                }
            }
            String token = UUID.randomUUID().toString();
            TOKENS.add(token);
            JSONObject result = new JSONObject();
            result.put("ocrId", UUID.randomUUID().toString().replace("-", ""));
            result.put("orderNo", body.getString("orderNo"));
            JSONObject answer = answer("0", "success", result);
            answer.put("csrfToken", token);
            StubServer.send(ex, answer);
        });
        s.createContext("/api/ocr/authUpload", ex -> {
            JSONObject body = StubServer.json(ex);
            if (refused(ex)) {
                return;
            }
            JSONObject result = new JSONObject();
            result.put("orderNo", body.getString("orderNo"));
            result.put("userId", body.getString("userId"));
            StubServer.send(ex, answer("0", "success", result));
        });
        s.createContext("/api/ocr/bankcard", ex -> recognize(ex, "bankcardImage"));
        s.createContext("/api/ocr/idcard", ex -> recognize(ex, "idcardImage"));
    }

    private static void recognize(HttpExchange ex, String imagePart) throws IOException {
        Map<String, Object> parts = StubServer.parts(ex);
        if (refused(ex)) {
            return;
        }
        String text = readQrCode((byte[]) parts.get(imagePart));
        if (text == null) {
            StubServer.send(ex, answer("-2", "未识别到卡片，请将卡片放入框内", null));
            return;
        }
        JSONObject result = new JSONObject();
        result.put("orderNo", parts.get("orderNo"));
        result.put("ocrId", parts.get("ocrId"));
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                result.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        StubServer.send(ex, answer("0", "success", result));
    }

    /** Answers a csrfToken that no login issued with a refusal. */
    private static boolean refused(HttpExchange ex) throws IOException {
        if (TOKENS.contains(StubServer.query(ex).get("csrfToken"))) {
            return false;
        }
        StubServer.send(ex, answer("-3", "csrfToken invalid", null));
        return true;
    }

    private static String readQrCode(byte[] image) {
        try {
            BufferedImage picture = image == null ? null : ImageIO.read(new ByteArrayInputStream(image));
            if (picture == null) {
                return null;
            }
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(picture)));
            return new QRCodeReader().decode(bitmap, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (IOException | ReaderException e) {
            return null;
        }
    }

    private static JSONObject answer(String code, String msg, JSONObject result) {
        JSONObject answer = new JSONObject();
        answer.put("code", code);
        answer.put("msg", msg);
        answer.put("result", result);
        return answer;
    }
}
