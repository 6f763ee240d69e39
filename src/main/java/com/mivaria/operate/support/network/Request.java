/*
 * Builder style: post creates a request, api sets the full URL, body sets the form fields, and
 * commit sends it. All requests share one background thread, so they run one at a time in commit
 * order, and answers return through a main-looper Handler. Any failure becomes an AlResult with
 * null data: a connection error, an HTTP error status, or a body that is not a JSON object.
 */
package com.mivaria.operate.support.network;

import android.os.Handler;
import android.os.Looper;

import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A form POST on a background thread. The server's JSON answer, or null when the call failed,
 * goes to the listener on the main thread.
 */
public class Request {
    /**
     * One thread, so a slow request delays every request queued after it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private String api;
    /**
     * Without body(), an empty form is sent.
     */
    private Map<String, String> body = new HashMap<>();

    public static Request post() {
        return new Request();
    }

    public Request api(String api) {
        this.api = api;
        return this;
    }

    public Request body(Map<String, String> body) {
        // The map is kept by reference, so changes made to it before the request runs are sent.
        this.body = body;
        return this;
    }

    public void commit() {
        // Fire and forget: the answer is dropped, and only failures are logged.
        commit(null);
    }

    public void commit(AlListener<JSONObject> listener) {
        EXECUTOR.execute(() -> {
            JSONObject answer = null;
            try {
                // Throws JSONException when the answer is not a JSON object; it is caught below
                // like I/O errors.
                answer = new JSONObject(execute());
            } catch (Exception e) {
                AlLog.e(e, "request %s failed", api);
            }
            AlResult<JSONObject> result = new AlResult<>(answer);
            // Without a listener nothing is posted back.
            if (listener != null) {
                MAIN.post(() -> listener.onFinished(result));
            }
        });
    }

    private String execute() throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : body.entrySet()) {
            // Pairs are joined with '&', for example "uid=&package=a.b". HashMap gives no fixed
            // order for the pairs.
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(api).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // 10 s timeouts for connecting and for reading. A timeout throws and ends as null
            // data.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for HTTP error statuses, so such answers become failures.
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on failure alike.
            connection.disconnect();
        }
    }
}
