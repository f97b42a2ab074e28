/*
 * Encodes a string map as a UTF-8 query and sends it with HttpURLConnection, appended to the
 * address for GET or written as the body for POST. It then buffers the whole reply and parses it
 * as one JSON object. encode serves makeHttpRequest alone, and no state is kept between calls, so
 * one instance can be reused.
 */
package com.obbedor.onlineshop.helper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends one request to the shop's server and reads its JSON answer. POST sends the parameters as a
 * form body, GET as a query string. Any failure (no network, time-out, an error status, a body that
 * is not a JSON object) gives null.
 */
public class JSONParser {

    /**
     * Milliseconds, used for both the connect and the read time-out.
     */
    private static final int TIMEOUT = 15000;

    public JSONParser() {
    }

    public JSONObject makeHttpRequest(String url, String method, HashMap<String, String> params) {
        HttpURLConnection connection = null;
        try {
            String query = encode(params);
            // A null or empty map encodes to "", so no lone "?" is added.
            if (method.equals("GET") && !query.isEmpty()) url += "?" + query;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes("UTF-8"));
                }
            }
            // Integer division keeps only the status class: 200 or 204 give 2 and continue, while
            // 302 or 404 give 3 or 4 and return null.
            if (connection.getResponseCode() / 100 != 2) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8").trim());
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private String encode(HashMap<String, String> params) throws Exception {
        StringBuilder query = new StringBuilder();
        if (params == null) return "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // The separator goes before every pair but the first; entry order follows the HashMap
            // and is not fixed.
            if (query.length() > 0) query.append('&');
            String value = entry.getValue() == null ? "" : entry.getValue();
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return query.toString();
    }
}
