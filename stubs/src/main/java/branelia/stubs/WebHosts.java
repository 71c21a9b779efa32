// Stand-in for the two web hosts the client reaches over https, which can't be had here: the log
// upload host (upload.example: keeps each report that the client uploads) and the ad-image host
// (www.broker.example: the ad service is not rebuilt; each image name asked for gets a plain
// placeholder, one solid shape on a plain ground). The client's URLs and TLS checks stay as they
// are: the run's JVM sends https through this server as its proxy (https.proxyHost/https.proxyPort;
// CONNECT is answered for those two names only) and trusts the certificate this server makes with
// the JDK's keytool at its first start (javax.net.ssl.trustStore).
package branelia.stubs;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Started by {@link StubServer#start(int)} on its own loopback port. Files go to the folder named by
 * the system property stubs.web.dir (default target/stand-in): the key (standin.p12), the trust
 * store for the client (truststore.p12, password "stand-in") and each upload as
 * uploads/USERNAME/FILENAME.
 */
final class WebHosts {
    static final String UPLOAD_HOST = "upload.example";
    static final String IMAGE_HOST = "www.broker.example";
    private static final String PASSWORD = "stand-in";
    /** the image path the client asks for: [postfix/]WIDTHxHEIGHT/NAME */
    private static final Pattern IMAGE = Pattern.compile("/(?:[a-z]+/)?(\\d+)x(\\d+)/([\\w.-]+)");

    private final ServerSocket m_socket;
    private final SSLSocketFactory m_tls;
    private final Path m_uploads;
    /** the placeholders' time, whole seconds as HTTP dates carry */
    private final long m_made = System.currentTimeMillis() / 1000 * 1000;

    private WebHosts(ServerSocket socket, SSLSocketFactory tls, Path uploads) {
        m_socket = socket;
        m_tls = tls;
        m_uploads = uploads;
    }

    static WebHosts start(int port) throws IOException {
        Path dir = Paths.get(System.getProperty("stubs.web.dir", "target/stand-in"));
        try {
            KeyStore key = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keys(dir))) {
                key.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(key, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            WebHosts hosts = new WebHosts(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()),
                    tls.getSocketFactory(), dir.resolve("uploads"));
            StubServer.daemon(hosts::accept, "stub-web-acceptor").start();
            return hosts;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException("stand-in web hosts: " + e, e);
        }
    }

    /** The key pair for both host names, made once with keytool; the client trusts the exported certificate. */
    private static synchronized Path keys(Path dir) throws IOException, InterruptedException {
        Path keys = dir.resolve("standin.p12");
        Path trust = dir.resolve("truststore.p12");
        if (Files.exists(trust)) {
            return keys;
        }
        Files.createDirectories(dir);
        Files.deleteIfExists(keys);
        Path cert = dir.resolve("standin.crt");
        keytool("-genkeypair", "-alias", "web", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=" + UPLOAD_HOST, "-ext", "SAN=dns:" + UPLOAD_HOST + ",dns:" + IMAGE_HOST,
                "-keystore", keys.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "web", "-keystore", keys.toString(), "-storepass", PASSWORD, "-file", cert.toString());
        keytool("-importcert", "-noprompt", "-alias", "web", "-file", cert.toString(),
                "-keystore", trust.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        return keys;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + out);
        }
    }

    int port() {
        return m_socket.getLocalPort();
    }

    void stop() {
        try {
            m_socket.close();
        } catch (IOException e) {
            // closed anyway
        }
    }

    private void accept() {
        while (!m_socket.isClosed()) {
            try {
                Socket socket = m_socket.accept();
                StubServer.daemon(() -> tunnel(socket), "stub-web-" + socket.getPort()).start();
            } catch (IOException e) {
                if (!m_socket.isClosed()) {
                    StubServer.log("web accept failed: " + e.getMessage());
                }
            }
        }
    }

    /** CONNECT HOST:443 from the client's proxy setting, then one https request inside the tunnel. */
    private void tunnel(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = plain.getInputStream();
            String[] request = line(in).split(" ");
            headers(in);
            String host = request.length == 3 && request[0].equals("CONNECT") ? request[1].replaceFirst(":443$", "") : null;
            if (!UPLOAD_HOST.equals(host) && !IMAGE_HOST.equals(host)) {
                reply(plain.getOutputStream(), "403 Forbidden", null, new byte[0]);
                return;
            }
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            plain.getOutputStream().flush();
            try (SSLSocket tls = (SSLSocket) m_tls.createSocket(plain, host, plain.getPort(), true)) {
                tls.setUseClientMode(false);
                serve(host, new BufferedInputStream(tls.getInputStream()), tls.getOutputStream());
            }
        } catch (IOException e) {
            StubServer.log("web request failed: " + e.getMessage());
        }
    }

    private void serve(String host, InputStream in, OutputStream out) throws IOException {
        String[] request = line(in).split(" ");
        Map<String, String> headers = headers(in);
        if (request.length != 3) {
            reply(out, "400 Bad Request", null, new byte[0]);
        } else if (host.equals(UPLOAD_HOST) && request[0].equals("POST") && request[1].equals("/cgi-bin/error.pl")) {
            int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
            byte[] body = in.readNBytes(length);
            String saved = upload(headers.getOrDefault("content-type", ""), body);
            reply(out, saved != null ? "200 OK" : "400 Bad Request", "text/plain", (saved != null ? "OK" : "no file").getBytes(StandardCharsets.US_ASCII));
        } else if (host.equals(IMAGE_HOST) && request[0].equals("GET")) {
            Matcher m = IMAGE.matcher(request[1]);
            if (!m.matches()) {
                reply(out, "404 Not Found", null, new byte[0]);
            } else if (notModified(headers.get("if-modified-since"))) {
                reply(out, "304 Not Modified", null, null);
            } else {
                reply(out, "200 OK", "image/jpeg", placeholder(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3)));
            }
        } else {
            reply(out, "404 Not Found", null, new byte[0]);
        }
    }

    /** Keeps the multipart form's file under the username it names; null when a part is missing. */
    private String upload(String contentType, byte[] body) throws IOException {
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] boundary = ("\r\n--" + contentType.substring(at + "boundary=".length()).trim()).getBytes(StandardCharsets.US_ASCII);
        // the body starts with the boundary: seen from a CRLF before it, every part lies between two
        byte[] form = new byte[body.length + 2];
        form[0] = '\r';
        form[1] = '\n';
        System.arraycopy(body, 0, form, 2, body.length);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] file = null;
        int start = indexOf(form, boundary, 0);
        while (start >= 0) {
            int headersAt = start + boundary.length + 2;
            int next = indexOf(form, boundary, headersAt);
            int dataAt = indexOf(form, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), headersAt);
            if (next < 0 || dataAt < 0 || dataAt > next) {
                break;
            }
            String partHeaders = new String(form, headersAt, dataAt - headersAt, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(partHeaders);
            Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(partHeaders);
            byte[] data = Arrays.copyOfRange(form, dataAt + 4, next);
            if (name.find()) {
                if (filename.find()) {
                    fileName = filename.group(1);
                    file = data;
                } else {
                    fields.put(name.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
        String user = fields.get("username");
        if (file == null || user == null || !fields.containsKey("isPublicNetwork")) {
            return null;
        }
        Path folder = m_uploads.resolve(safe(user));
        Files.createDirectories(folder);
        Path saved = folder.resolve(safe(fileName));
        Files.write(saved, file);
        StubServer.log("upload from " + user + " (isPublicNetwork=" + fields.get("isPublicNetwork") + "): " + file.length + " bytes kept as " + saved);
        return saved.toString();
    }

    private static String safe(String name) {
        String s = name.replaceAll("[^\\w.-]", "_");
        return s.isEmpty() || s.startsWith(".") ? "_" + s : s;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private boolean notModified(String since) {
        try {
            return since != null && ZonedDateTime.parse(since, DateTimeFormatter.RFC_1123_DATE_TIME).toInstant().toEpochMilli() >= m_made;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** One solid disc on a plain ground, its colour taken from the image's name so that pages differ. */
    private static byte[] placeholder(int width, int height, String name) throws IOException {
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x20, 0x28, 0x38));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        String number = name.replaceAll("\\D", "");
        long n = number.isEmpty() ? name.hashCode() : Long.parseLong(number);
        g.setColor(Color.getHSBColor(n * 0.618034f % 1, 0.7f, 0.95f));
        int d = Math.min(image.getWidth(), image.getHeight()) * 3 / 5;
        g.fillOval((image.getWidth() - d) / 2, (image.getHeight() - d) / 2, d, d);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private void reply(OutputStream out, String status, String type, byte[] body) throws IOException {
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append("\r\n");
        head.append("Date: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC))).append("\r\n");
        if (type != null) {
            head.append("Content-Type: ").append(type).append("\r\n");
            head.append("Last-Modified: ").append(DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(m_made).atZone(ZoneOffset.UTC))).append("\r\n");
        }
        if (body != null) {
            head.append("Content-Length: ").append(body.length).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.US_ASCII));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    /** One header line, read byte by byte so that nothing after the headers is taken from the stream. */
    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0 && b != '\n'; b = in.read()) {
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> headers(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String h = line(in); !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        return headers;
    }
}
