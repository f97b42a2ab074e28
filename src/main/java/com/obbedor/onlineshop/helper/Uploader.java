/*
 * Writes a single-part multipart body by hand: an opening boundary line with the part headers, the
 * raw file bytes streamed in 8 KB chunks, and a closing boundary. It then reads the reply into
 * memory and parses it as a JSON object. Unlike JSONParser, connection, write, read and JSON
 * errors are thrown to the caller; null comes only from a missing path or a non-2xx status.
 */
package com.obbedor.onlineshop.helper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads one file as multipart/form-data (field "uploaded_file") and returns the server's JSON
 * answer, or null when the file is missing or the upload fails.
 */
public class Uploader {

    /**
     * The boundary must not occur inside the file bytes; the same string is sent in the
     * Content-Type header and in both delimiter lines.
     */
    private static final String BOUNDARY = "----BaosUploadBoundary";

    public Uploader() {
    }

    public JSONObject uploadFile(String sourceFilePath, String uploadUrl, String fileName) throws Exception {
        if (sourceFilePath == null || !new File(sourceFilePath).isFile()) return null;
        HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // The request body is written and closed before getResponseCode is called, so the
            // whole file is sent before the status is read.
            try (OutputStream out = connection.getOutputStream(); InputStream file = new FileInputStream(sourceFilePath)) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"uploaded_file\"; filename=\""
                        + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                byte[] buffer = new byte[8192];
                for (int n; (n = file.read(buffer)) != -1; ) out.write(buffer, 0, n);
                // The CRLF before the closing delimiter ends the file part, and the trailing "--"
                // marks it as the last part.
                out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            }
            // Only a 2xx status goes on to parsing; any other status returns null without reading
            // the body.
            if (connection.getResponseCode() / 100 != 2) return null;
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            }
            return new JSONObject(body.toString("UTF-8").trim());
        } finally {
            connection.disconnect();
        }
    }
}
