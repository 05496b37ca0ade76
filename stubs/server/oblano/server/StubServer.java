// Stand-in for the app's backend server (WheelInfoService, CommunicateService, Portal pages): a small NanoHTTPD server over the in-memory Store.
package oblano.server;

import fi.iki.elonen.NanoHTTPD;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer extends NanoHTTPD {

    /** One uploaded file part (or decoded image). */
    static class Upload {
        final byte[] data;
        final String contentType;
        final String fileName;

        Upload(byte[] data, String contentType, String fileName) {
            this.data = data;
            this.contentType = contentType;
            this.fileName = fileName;
        }
    }

    /** An answer other than 200, with a short text. */
    static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: query, form and multipart text values in params, file parts in files. */
    static class Req {
        final String method;
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();

        Req(String method) {
            this.method = method;
        }

        void expect(String m) {
            if (!method.equals(m)) {
                throw new HttpError(405, "需要 " + m);
            }
        }

        String get(String key) {
            return params.get(key);
        }

        String need(String key) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) {
                throw new HttpError(400, "缺少参数 " + key);
            }
            return v.trim();
        }

        Integer integer(String key) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                return Integer.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw new HttpError(400, "参数 " + key + " 不是整数");
            }
        }

        int intNeed(String key) {
            need(key);
            return integer(key);
        }

        int intOr(String key, int def) {
            Integer v = integer(key);
            return v == null ? def : v;
        }

        long longNeed(String key) {
            try {
                return Long.parseLong(need(key));
            } catch (NumberFormatException e) {
                throw new HttpError(400, "参数 " + key + " 不是整数");
            }
        }

        Double decimal(String key) {
            String v = params.get(key);
            if (v == null || v.trim().isEmpty() || v.trim().equals("null")) {
                return null;
            }
            try {
                return Double.valueOf(v.trim());
            } catch (NumberFormatException e) {
                throw new HttpError(400, "参数 " + key + " 不是数字");
            }
        }
    }

    private static StubServer instance;
    private static final Pattern NEWS_PAGE = Pattern.compile("/Portal/news/(\\d+)\\.html");
    private static final Pattern BUILD_PAGE = Pattern.compile("/Portal/build/([\\w-]+)\\.html");

    final String base;
    final Store store;
    private final Map<String, byte[]> placeholders = new ConcurrentHashMap<>();

    /** base is the address the app uses for this server, e.g. http://127.0.0.1:18089 (used in full URLs). */
    public StubServer(int port, String base) throws IOException {
        super("127.0.0.1", port);
        this.base = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
        InputStream seed = openSeed();
        try {
            this.store = new Store(this.base, seed);
        } finally {
            seed.close();
        }
    }

    private static InputStream openSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        if (in != null) {
            return in;
        }
        File file = new File("stubs/server/oblano/server/seed.json");
        if (file.isFile()) {
            return new FileInputStream(file);
        }
        throw new FileNotFoundException("oblano/server/seed.json is not on the classpath");
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        StubServer server = new StubServer(port, "http://127.0.0.1:" + port);
        server.start(SOCKET_READ_TIMEOUT, true);
        System.out.println("StubServer: " + server.base);
        new CountDownLatch(1).await();
    }

    /** Starts one server per JVM on the port of the system property barrierfree.server. */
    public static synchronized void ensureStarted() {
        if (instance != null) {
            return;
        }
        String address = System.getProperty("barrierfree.server", "http://127.0.0.1:18089");
        int port = URI.create(address).getPort();
        try {
            StubServer server = new StubServer(port < 0 ? 80 : port, address);
            server.start(SOCKET_READ_TIMEOUT, true);
            instance = server;
        } catch (IOException e) {
            // the port may already hold a stand-in started through another class loader of this JVM
            if (!answers(address)) {
                throw new IllegalStateException("server stand-in could not start on " + address, e);
            }
        }
    }

    private static boolean answers(String address) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(address + "/WheelInfoService/getVersion").openConnection();
            c.setConnectTimeout(2000);
            c.setReadTimeout(2000);
            boolean ok = c.getResponseCode() == 200;
            c.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected boolean useGzipWhenAccepted(Response r) {
        return false;
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            Req req = readRequest(session);
            String uri = session.getUri();
            for (String service : new String[]{"WheelInfoService", "CommunicateService"}) {
                String prefix = "/" + service + "/";
                if (uri.startsWith(prefix)) {
                    String path = uri.substring(prefix.length());
                    if (service.equals("WheelInfoService") && path.equals("getImg")) {
                        return image(req.need("url"));
                    }
                    String json = store.handle(service, path, req);
                    return json == null ? text(404, "没有这个接口：" + uri) : bytes(Response.Status.OK, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                }
            }
            String page = null;
            Matcher m;
            if (uri.equals("/Portal/share.html")) {
                page = store.sharePage(req.need("path"));
            } else if ((m = NEWS_PAGE.matcher(uri)).matches()) {
                page = store.newsPage(Long.parseLong(m.group(1)));
            } else if ((m = BUILD_PAGE.matcher(uri)).matches()) {
                page = store.buildPage(m.group(1));
            }
            if (page == null) {
                return text(404, "没有这个页面：" + uri);
            }
            return bytes(Response.Status.OK, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        } catch (HttpError e) {
            return text(e.code, e.getMessage());
        } catch (Exception e) {
            return text(500, String.valueOf(e));
        }
    }

    // ---- responses ----

    private static Response bytes(Response.IStatus status, String type, byte[] data) {
        return newFixedLengthResponse(status, type, new ByteArrayInputStream(data), data.length);
    }

    private static Response text(int code, String message) {
        Response.Status status;
        switch (code) {
            case 400: status = Response.Status.BAD_REQUEST; break;
            case 404: status = Response.Status.NOT_FOUND; break;
            case 405: status = Response.Status.METHOD_NOT_ALLOWED; break;
            default: status = Response.Status.INTERNAL_ERROR; break;
        }
        return bytes(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    private Response image(String path) throws IOException {
        Upload stored = store.image(path);
        if (stored != null) {
            return bytes(Response.Status.OK, imageType(stored), stored.data);
        }
        byte[] png = placeholders.get(path);
        if (png == null) {
            png = placeholder(path);
            placeholders.put(path, png);
        }
        return bytes(Response.Status.OK, "image/png", png);
    }

    private static String imageType(Upload u) {
        String t = u.contentType == null ? "" : u.contentType.toLowerCase();
        if (t.startsWith("image/") && !t.startsWith("image/*")) {
            return u.contentType;
        }
        byte[] d = u.data;
        if (d.length > 3 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length > 2 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
            return "image/gif";
        }
        if (d.length > 11 && d[8] == 'W' && d[9] == 'E' && d[10] == 'B' && d[11] == 'P') {
            return "image/webp";
        }
        return "image/jpeg";
    }

    /** A 64x64 PNG of one colour derived from the path. */
    static byte[] placeholder(String path) throws IOException {
        int h = path.hashCode();
        int rgb = Color.HSBtoRGB(Math.floorMod(h, 360) / 360f, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- request parsing ----

    private static Req readRequest(IHTTPSession session) throws IOException {
        Req req = new Req(session.getMethod().name());
        for (Map.Entry<String, List<String>> e : session.getParameters().entrySet()) {
            if (!e.getValue().isEmpty()) {
                req.params.put(e.getKey(), e.getValue().get(0));
            }
        }
        String length = session.getHeaders().get("content-length");
        if (length == null || req.method.equals("GET")) {
            return req;
        }
        byte[] body = new byte[Integer.parseInt(length.trim())];
        InputStream in = session.getInputStream();
        int read = 0;
        while (read < body.length) {
            int n = in.read(body, read, body.length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        String type = session.getHeaders().get("content-type");
        type = type == null ? "" : type;
        if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, 0, read, StandardCharsets.UTF_8), req);
        } else if (type.toLowerCase().startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!m.find()) {
                throw new HttpError(400, "multipart 缺少 boundary");
            }
            parseMultipart(Arrays.copyOf(body, read), m.group(1), req);
        }
        return req;
    }

    private static void parseForm(String body, Req req) throws UnsupportedEncodingException {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            req.params.put(key, value);
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern CHARSET = Pattern.compile("charset=\"?([\\w-]+)");

    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] first = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            return;
        }
        pos += first.length;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            pos += 2; // CRLF after the boundary
            int headersEnd = indexOf(body, headEnd, pos);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headEnd.length;
            int dataEnd = indexOf(body, delimiter, dataStart);
            if (dataEnd < 0) {
                break;
            }
            String name = null;
            String fileName = null;
            String partType = null;
            for (String line : headers.split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String header = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (header.equals("content-disposition")) {
                    Matcher n = PART_NAME.matcher(value);
                    name = n.find() ? n.group(1) : null;
                    Matcher f = PART_FILE.matcher(value);
                    fileName = f.find() ? f.group(1) : null;
                } else if (header.equals("content-type")) {
                    partType = value;
                }
            }
            byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
            if (name != null) {
                if (fileName != null) {
                    req.files.put(name, new Upload(data, partType, fileName));
                } else {
                    Charset charset = StandardCharsets.UTF_8;
                    Matcher c = partType == null ? null : CHARSET.matcher(partType);
                    if (c != null && c.find() && Charset.isSupported(c.group(1))) {
                        charset = Charset.forName(c.group(1));
                    }
                    req.params.put(name, new String(data, charset));
                }
            }
            pos = dataEnd + delimiter.length;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
