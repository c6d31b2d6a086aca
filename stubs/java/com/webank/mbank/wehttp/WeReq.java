// Stand-in for the HTTP client's request: JSON or multipart body, run on a background thread,
// answers parsed with fastjson and handed to the callback on the main looper.
package com.webank.mbank.wehttp;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class WeReq {
    /** netCode of a request that got no HTTP answer. */
    public static final int NET_IO_ERROR = -1;
    /** netCode of an HTTP answer outside 2xx. */
    public static final int NET_HTTP_ERROR = -2;
    /** netCode of an answer that is no JSON of the asked type. */
    public static final int NET_PARSE_ERROR = -3;
    /** fastjson's generated readers fail on a response class that adds fields to BaseResponse<T>. */
    private static final ParserConfig PARSER = new ParserConfig();

    static {
        PARSER.setAsmEnable(false);
    }

    public interface WeCallback<T> {
        void onStart(WeReq request);

        void onSuccess(WeReq request, T response);

        void onFailed(WeReq request, int netCode, int httpCode, String desc, IOException e);

        void onFinish();
    }

    private final WeHttp.Config config;
    private final String method;
    private final String url;
    private byte[] body;
    private String contentType;

    WeReq(WeHttp.Config config, String method, String url) {
        this.config = config;
        this.method = method;
        this.url = url;
    }

    /** The body is a JSON object of the public fields that hold a value. */
    public WeReq bodyJson(Object param) {
        body = JSON.toJSONString(fields(param)).getBytes(StandardCharsets.UTF_8);
        contentType = "application/json; charset=utf-8";
        return this;
    }

    /** The body is a multipart form of the public fields that hold a value; a File is sent as a file part. */
    public WeReq body(Object param) {
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            for (Map.Entry<String, Object> field : fields(param).entrySet()) {
                String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey() + "\"";
                byte[] content;
                if (field.getValue() instanceof File) {
                    File file = (File) field.getValue();
                    head += "; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream";
                    content = Files.readAllBytes(file.toPath());
                } else {
                    content = String.valueOf(field.getValue()).getBytes(StandardCharsets.UTF_8);
                }
                out.write((head + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write(content);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read a file part", e);
        }
        body = out.toByteArray();
        contentType = "multipart/form-data; boundary=" + boundary;
        return this;
    }

    public <T> void execute(final Class<T> type, final WeCallback<T> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart(this));
        new Thread(() -> {
            Runnable answer;
            try {
                HttpURLConnection connection = open();
                int httpCode = connection.getResponseCode();
                InputStream in = httpCode < 400 ? connection.getInputStream() : connection.getErrorStream();
                String text = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
                log(method + " " + connection.getURL() + " -> " + httpCode + (logsBody() ? "\n" + text : ""));
                if (httpCode / 100 != 2) {
                    answer = () -> callback.onFailed(this, NET_HTTP_ERROR, httpCode, "http " + httpCode, null);
                } else {
                    try {
                        T response = JSON.parseObject(text, type, PARSER);
                        answer = () -> callback.onSuccess(this, response);
                    } catch (RuntimeException e) {
                        answer = () -> callback.onFailed(this, NET_PARSE_ERROR, httpCode, "bad answer: " + e.getMessage(), null);
                    }
                }
            } catch (IOException e) {
                log(method + " " + url + " failed: " + e);
                answer = () -> callback.onFailed(this, NET_IO_ERROR, 0, e.toString(), e);
            }
            main.post(answer);
            main.post(callback::onFinish);
        }, "WeHttp").start();
    }

    private HttpURLConnection open() throws IOException {
        String full = url.startsWith("http://") || url.startsWith("https://") ? url
                : config.baseUrl + (url.startsWith("/") ? url.substring(1) : url);
        URL target = new URL(full);
        String origin = System.getProperty("wehttp.origin");
        if (origin != null && !origin.isEmpty()) {
            target = new URL(origin + target.getFile());
        }
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        connection.setConnectTimeout(config.connectTimeoutMs);
        connection.setReadTimeout(config.readTimeoutMs);
        connection.setRequestMethod(method);
        if (body != null) {
            if (logsBody()) {
                log(method + " " + target + "\n" + (contentType.startsWith("application/json") ? new String(body, StandardCharsets.UTF_8) : body.length + " bytes"));
            }
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        return connection;
    }

    private boolean logsBody() {
        return config.level == WeLog.Level.BODY;
    }

    private void log(String message) {
        if (config.level != WeLog.Level.NONE && config.logger != null) {
            config.logger.log(message);
        }
    }

    private static Map<String, Object> fields(Object param) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Field field : param.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(param);
                if (value != null) {
                    values.put(field.getName(), value);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            return input.readAllBytes();
        }
    }
}
