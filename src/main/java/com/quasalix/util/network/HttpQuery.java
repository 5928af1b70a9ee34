/*
 * Sends POST requests through HttpURLConnection. sendJsonRequest writes a UTF-8 JSON body, and
 * uploadFile streams a multipart form holding one file. Both then hand the open connection to
 * readResponse, which checks the status, reads the whole body and disconnects.
 */
package com.quasalix.util.network;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * HTTP requests. Each returns the response body on HTTP 200, and null on any other status or an
 * I/O error.
 */
public class HttpQuery {

    public static String sendJsonRequest(String url, String json) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return readResponse(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A multipart/form-data POST: params as form fields (their text), the file as the part named
     * fileParam. listener.onProgress gets the file's bytes sent so far and its length.
     */
    public static String uploadFile(String url, HashMap<String, String> headers, HashMap<String, ?> params, String fileParam, String filePath, BaseViewModel.ViewListener listener) {
        // Each call gets a fresh random boundary, so it is unlikely to occur inside the file's
        // bytes.
        String boundary = "----" + UUID.randomUUID();
        File file = new File(filePath);
        StringBuilder head = new StringBuilder();
        // Each param becomes one text part, written with its toString, so a null value is sent as
        // the text null.
        for (Map.Entry<String, ?> param : params.entrySet()) {
            head.append("--").append(boundary).append("\r\n")
                    .append("Content-Disposition: form-data; name=\"").append(param.getKey()).append("\"\r\n\r\n")
                    .append(param.getValue()).append("\r\n");
        }
        // The file part's headers go last in head, and the file bytes are streamed after them
        // rather than held in memory.
        head.append("--").append(boundary).append("\r\n")
                .append("Content-Disposition: form-data; name=\"").append(fileParam)
                .append("\"; filename=\"").append(file.getName()).append("\"\r\n")
                .append("Content-Type: application/octet-stream\r\n\r\n");
        byte[] headBytes = head.toString().getBytes(StandardCharsets.UTF_8);
        // Closes the file part, then the whole form, with the boundary followed by two dashes.
        byte[] tailBytes = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Set after the caller's headers, so any Content-Type among them is replaced.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            long total = file.length();
            // Fixed-length streaming sends the body without buffering it, and the bytes written
            // must add up to exactly this total. For example, a 100-byte head, a 5000-byte file
            // and a 50-byte tail give 5150.
            conn.setFixedLengthStreamingMode(headBytes.length + total + tailBytes.length);
            try (OutputStream out = conn.getOutputStream(); InputStream in = new FileInputStream(file)) {
                out.write(headBytes);
                byte[] buffer = new byte[8192];
                long sent = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    sent += len;
                    // Called on the calling thread after each chunk with the file bytes sent so
                    // far; the head and tail are not counted.
                    listener.onProgress(sent, total);
                }
                out.write(tailBytes);
            }
            return readResponse(conn);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String readResponse(HttpURLConnection conn) throws IOException {
        try {
            // Any status other than 200 gives null without reading the body, including other 2xx
            // codes such as 201.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    body.write(buffer, 0, len);
                }
                // Decoding all the collected bytes at once keeps multi-byte UTF-8 characters
                // whole, even when a read splits them.
                return body.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
