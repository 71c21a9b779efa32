// Stand-in for the cloud storage server, which can't be had here: a small S3-like HTTP server on
// its own loopback port that keeps each user's files (in memory, while the stand-in runs) and
// serves the PUT, GET, bucket list and DELETE requests of storage/manager/S3StorageManager, and
// the trading server's side of it: the storage tags of the login reply (6382 type, 6386 access key,
// 6387 server) and the signing of each request (35=N, storage/FixSignMessage).
package branelia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A request is signed as S3 signs a query-string request: Base64(HMAC-SHA1(secret, verb \n
 * Content-MD5 \n Content-Type \n expiry \n resource)). The client asks to sign that string with a
 * lifetime in seconds where the expiry goes; the reply carries the digest and the expiry (now plus
 * the lifetime), which the client puts into the URL with the access key.
 */
final class CloudStorage {

    /** Allowed-features bit 8 (control/AllowedFeatures): cloud storage. */
    static final long FEATURE = 8;
    /** storage/manager/S3StorageManager.MOBILE_CONFIG_BUCKET_NAME */
    private static final String BUCKET = "/cl.ibllc";
    private static final int MAX_LIFETIME_SECONDS = 3600;
    private static final int HTTP_OK = 200;
    private static final int HTTP_NO_CONTENT = 204;
    private static final int HTTP_BAD_REQUEST = 400;
    private static final int HTTP_FORBIDDEN = 403;
    private static final int HTTP_NOT_FOUND = 404;
    private static final int HTTP_BAD_METHOD = 405;

    private final HttpServer m_http;
    private final byte[] m_secret = new byte[20];
    private final String m_accessKey;
    /** object key (the path after the bucket, "<user value>.<file>") to its bytes */
    private final Map<String, byte[]> m_files = new ConcurrentHashMap<>();

    private CloudStorage(HttpServer http) {
        m_http = http;
        SecureRandom random = new SecureRandom();
        random.nextBytes(m_secret);
        m_accessKey = "STANDIN" + Integer.toHexString(random.nextInt() & 0xFFFFFF).toUpperCase();
    }

    static CloudStorage start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CloudStorage storage = new CloudStorage(http);
        http.createContext("/", storage::serve);
        http.start();
        return storage;
    }

    void stop() {
        m_http.stop(0);
    }

    /** A value that starts with http is taken as it is (S3StorageManager), here the loopback address. */
    String server() {
        return "http://127.0.0.1:" + m_http.getAddress().getPort();
    }

    /** The login reply of a user with the cloud feature names the storage. */
    Fix.Msg loginTags(Fix.Msg reply) {
        return reply.add(6382, "S3").add(6386, m_accessKey).add(6387, server());
    }

    // signing (35=N) ------------------------------------------------------------------------------

    /** One 6384 (digest) and 6383 (expiry) a string to sign, or 58 with the reason it is refused. */
    Fix.Msg sign(Fix.Msg request, String user) {
        Fix.Msg reply = new Fix.Msg("N").add(320, request.get(320));
        String own = BUCKET + "/" + userValue(user) + ".";
        long now = System.currentTimeMillis() / 1000;
        for (String[] field : request.fields()) {
            if (!"6384".equals(field[0])) {
                continue;
            }
            String[] lines = field[1].split("\n", -1);
            String error = null;
            long lifetime = 0;
            if (lines.length != 5 || !lines[0].matches("PUT|GET|DELETE")) {
                error = "Not a storage request";
            } else if (!lines[4].startsWith(own) && !(lines[4].equals(BUCKET) && lines[0].equals("GET"))) {
                error = "Not a file of " + user;
            } else {
                try {
                    lifetime = Long.parseLong(lines[3]);
                } catch (NumberFormatException e) {
                    // refused below
                }
                if (lifetime <= 0 || lifetime > MAX_LIFETIME_SECONDS) {
                    error = "Bad lifetime " + lines[3];
                }
            }
            if (error != null) {
                reply.add(58, error);
            } else {
                long expiry = now + lifetime;
                reply.add(6384, digest(lines[0], lines[1], lines[2], expiry, lines[4])).add(6383, expiry);
            }
        }
        return reply;
    }

    /** CloudStorageManager.makeObfuscatedLogin: each SHA-1 byte of the login name as two letters a-p. */
    private static String userValue(String login) {
        StringBuilder sb = new StringBuilder();
        for (byte b : hash("SHA-1", login.getBytes(StandardCharsets.UTF_8))) {
            sb.append((char) ('a' + ((b >> 4) & 0xF))).append((char) ('a' + (b & 0xF)));
        }
        return sb.toString();
    }

    private String digest(String verb, String md5, String type, long expiry, String resource) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(m_secret, "HmacSHA1"));
            String toSign = verb + "\n" + md5 + "\n" + type + "\n" + expiry + "\n" + resource;
            return Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hash(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // storage (HTTP) ------------------------------------------------------------------------------

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath();
            // the client puts the Base64 digest into the URL as it is, so the query is read undecoded
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            byte[] body = exchange.getRequestBody().readAllBytes();
            String md5 = header(exchange, "Content-MD5");
            String refused = refusal(method, md5, header(exchange, "Content-Type"), path, query);
            if (refused != null) {
                StubServer.log("storage refused " + method + " " + path + ": " + refused);
                reply(exchange, HTTP_FORBIDDEN, error("SignatureDoesNotMatch", refused));
                return;
            }
            String key = path.equals(BUCKET) ? null : path.substring(BUCKET.length() + 1);
            if (key == null && method.equals("GET")) {
                reply(exchange, HTTP_OK, list(query.getOrDefault("prefix", "")));
            } else if (key == null) {
                reply(exchange, HTTP_BAD_METHOD, error("MethodNotAllowed", method + " on the bucket"));
            } else if (method.equals("PUT")) {
                if (!md5.equals(Base64.getEncoder().encodeToString(hash("MD5", body)))) {
                    reply(exchange, HTTP_BAD_REQUEST, error("BadDigest", "Content-MD5 does not match the body"));
                } else {
                    m_files.put(key, body);
                    StubServer.log("storage keeps " + key + " (" + body.length + " bytes)");
                    reply(exchange, HTTP_OK, null);
                }
            } else if (method.equals("GET")) {
                byte[] file = m_files.get(key);
                if (file == null) {
                    reply(exchange, HTTP_NOT_FOUND, error("NoSuchKey", key));
                } else {
                    reply(exchange, HTTP_OK, file);
                }
            } else {
                if (m_files.remove(key) != null) {
                    StubServer.log("storage deleted " + key);
                }
                reply(exchange, HTTP_NO_CONTENT, null);
            }
        } finally {
            exchange.close();
        }
    }

    /** Why the request is refused: an unknown key, a past expiry, or a digest that does not match; null when it passes. */
    private String refusal(String method, String md5, String type, String path, Map<String, String> query) {
        if (!path.equals(BUCKET) && !path.startsWith(BUCKET + "/")) {
            return "no such bucket";
        }
        if (!m_accessKey.equals(query.get("AWSAccessKeyId"))) {
            return "unknown access key";
        }
        long expiry;
        try {
            expiry = Long.parseLong(query.get("Expires"));
        } catch (NumberFormatException e) {
            return "no expiry";
        }
        if (expiry < System.currentTimeMillis() / 1000) {
            return "expired";
        }
        String expected = digest(method, md5, type, expiry, path);
        String given = query.get("Signature");
        if (given == null || !MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII), given.getBytes(StandardCharsets.US_ASCII))) {
            return "signature does not match";
        }
        return null;
    }

    /** The bucket listing that branelia/shared/storage/AS3XMLParser reads: ListBucketResult/Contents/Key. */
    private byte[] list(String prefix) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>");
        xml.append("<Name>").append(BUCKET.substring(1)).append("</Name><Prefix>").append(escape(prefix)).append("</Prefix>");
        for (Map.Entry<String, byte[]> file : new TreeMap<>(m_files).entrySet()) {
            if (file.getKey().startsWith(prefix)) {
                xml.append("<Contents><Key>").append(escape(file.getKey())).append("</Key><Size>")
                        .append(file.getValue().length).append("</Size></Contents>");
            }
        }
        return xml.append("</ListBucketResult>").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] error(String code, String message) {
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + escape(message)
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
        } else {
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
