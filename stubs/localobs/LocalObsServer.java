// Stand-in for the OBS object storage server, which can't be had here: a small working replacement
// that keeps multipart uploads (started, listed, completed, aborted) and objects in memory. The
// bucket comes from the Host header (<bucket>.obs...); signatures are not checked.
package localobs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each request goes through handle, which takes the bucket from Host, the key from the path and
 * the uploadId from the query; parts sit in a TreeMap by number, so completion joins them in
 * ascending part order, and getObject and openUploads let callers inspect the stored object and
 * the open uploads.
 */
public class LocalObsServer {
    private static class Upload {
        final String bucket;
        final String key;
        final Map<Integer, byte[]> parts = new TreeMap<>();

        Upload(String bucket, String key) {
            this.bucket = bucket;
            this.key = key;
        }
    }

    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private HttpServer server;

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The object stored under bucket and key, or null. */
    public byte[] getObject(String bucket, String key) {
        return objects.get(bucket + "/" + key);
    }

    /** The number of multipart uploads started and neither completed nor aborted. */
    public int openUploads(String bucket, String key) {
        int count = 0;
        for (Upload upload : uploads.values()) {
            if (upload.bucket.equals(bucket) && upload.key.equals(key)) {
                count++;
            }
        }
        return count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String bucket = host == null ? "" : host.split("\\.")[0];
        String key = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(1), "UTF-8");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String uploadId = query.get("uploadId");
        Upload upload = uploadId == null ? null : uploads.get(uploadId);
        boolean heldUpload = upload != null && upload.bucket.equals(bucket) && upload.key.equals(key);

        // Any HEAD gets 200 with no body, even for a key never stored, unlike OBS, which answers
        // 404 for a missing object.
        if (method.equals("HEAD")) {
            exchange.sendResponseHeaders(200, -1);
        } else if (method.equals("POST") && query.containsKey("uploads")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            uploads.put(id, new Upload(bucket, key));
            answer(exchange, 200, "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key
                    + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
        } else if (method.equals("GET") && query.containsKey("uploads")) {
            String prefix = query.getOrDefault("prefix", "");
            // The listing is never truncated, whatever the number of uploads.
            StringBuilder xml = new StringBuilder("<ListMultipartUploadsResult><Bucket>" + bucket + "</Bucket><Prefix>" + prefix
                    + "</Prefix><MaxUploads>1000</MaxUploads><IsTruncated>false</IsTruncated>");
            for (Map.Entry<String, Upload> open : uploads.entrySet()) {
                if (open.getValue().bucket.equals(bucket) && open.getValue().key.startsWith(prefix)) {
                    xml.append("<Upload><Key>").append(open.getValue().key).append("</Key><UploadId>").append(open.getKey())
                            .append("</UploadId><Initiated>2026-01-01T00:00:00.000Z</Initiated></Upload>");
                }
            }
            answer(exchange, 200, xml.append("</ListMultipartUploadsResult>").toString());
        } else if (uploadId != null && !heldUpload) {
            answer(exchange, 404, "<Error><Code>NoSuchUpload</Code><Message>The specified upload does not exist.</Message></Error>");
        } else if (method.equals("PUT") && query.containsKey("partNumber")) {
            synchronized (upload) {
                upload.parts.put(Integer.parseInt(query.get("partNumber")), body);
            }
            exchange.getResponseHeaders().add("ETag", "\"" + md5(body) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else if (method.equals("POST") && uploadId != null) {
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            synchronized (upload) {
                for (byte[] part : upload.parts.values()) {
                    joined.write(part);
                }
            }
            uploads.remove(uploadId);
            objects.put(bucket + "/" + key, joined.toByteArray());
            answer(exchange, 200, "<CompleteMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key
                    + "</Key><ETag>\"" + md5(joined.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>");
        } else if (method.equals("DELETE") && uploadId != null) {
            uploads.remove(uploadId);
            exchange.sendResponseHeaders(204, -1);
        } else {
            answer(exchange, 405, "<Error><Code>MethodNotAllowed</Code></Error>");
        }
        exchange.close();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                query.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String xml) throws IOException {
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
