/*
 * Serves object storage from files on disk: start() refreshes the working folder from the seed and
 * opens a loopback socket once, and a daemon thread then accepts connections and serves each on
 * its own thread. The request line, headers and a Content-Length body are read, then handle() runs
 * under the class lock, so no two requests touch the files at once. handle() picks the bucket
 * folder and the key from the path, then goes to list, put, delete, head or get by method. Each
 * branch fills the Exchange's status, headers and content, which serve() writes back.
 */
package oss;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

/**
 * Stand-in for the cloud object storage (OSS) that ProcessCloudFile reaches through the real OSS
 * SDK. It serves a folder of objects, one sub-folder per bucket, over HTTP on loopback: list
 * (prefix and delimiter), get (with Range: 206), head, delete, copy (x-oss-copy-source) and put,
 * with path-style URLs (/bucket/key), as the SDK sends them to a numeric IP endpoint. Every answer
 * carries x-oss-request-id and RFC 822 GMT dates; errors carry a full &lt;Error&gt; body. It checks
 * no signature. The seed objects (objects/ beside it) are copied to a working folder under target/,
 * which reset() copies again.
 */
public class OssServer {
    static final File SEED = new File("stubs/oss/objects");
    /** The working folder: one sub-folder per bucket. */
    public static final File ROOT = new File("target/oss-objects");

    private static ServerSocket socket;

    /** Starts the server once per JVM; returns the address the app's OSSEndPoint setting takes. */
    public static synchronized String start() throws IOException {
        if (socket == null) {
            reset();
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            Thread accept = new Thread(OssServer::accept, "oss-stand-in");
            accept.setDaemon(true);
            accept.start();
        }
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Back to the seed objects. */
    public static synchronized void reset() throws IOException {
        delete(ROOT);
        copy(SEED, ROOT);
    }

    private static void accept() {
        while (true) {
            try {
                Socket client = socket.accept();
                Thread one = new Thread(() -> serve(client), "oss-stand-in");
                one.setDaemon(true);
                one.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request and its answer; each connection closes after its answer. */
    private static class Exchange {
        String method;
        String path;
        Map<String, String> query;
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;
        String requestId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        int status = 200;
        Map<String, String> answer = new LinkedHashMap<String, String>();
        byte[] content = new byte[0];
    }

    private static void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            Exchange ex = new Exchange();
            String[] request = line(in).split(" ");
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                int colon = h.indexOf(':');
                ex.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
            ex.body = in.readNBytes(Integer.parseInt(ex.headers.getOrDefault("Content-Length", "0")));
            ex.method = request[0];
            URI uri = new URI(request[1]);
            ex.path = uri.getPath().substring(1);
            ex.query = query(uri.getRawQuery());
            synchronized (OssServer.class) {
                handle(ex);
            }
            StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + " " + reason(ex.status) + "\r\n");
            ex.answer.put("Date", rfc822(System.currentTimeMillis()));
            ex.answer.putIfAbsent("Content-Length", String.valueOf(ex.content.length));
            ex.answer.put("Connection", "close");
            ex.answer.put("x-oss-request-id", ex.requestId);
            for (Map.Entry<String, String> h : ex.answer.entrySet())
                head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
            OutputStream out = c.getOutputStream();
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
            if (!ex.method.equals("HEAD"))
                out.write(ex.content);
            out.flush();
        } catch (Exception e) {
            // the client went away
        }
    }

    private static void handle(Exchange ex) throws IOException {
        int slash = ex.path.indexOf('/');
        String bucket = slash < 0 ? ex.path : ex.path.substring(0, slash);
        String key = slash < 0 ? "" : ex.path.substring(slash + 1);
        File file = new File(new File(ROOT, bucket), key);
        if (bucket.isEmpty() || !new File(ROOT, bucket).isDirectory()) {
            error(ex, 404, "NoSuchBucket", "The specified bucket does not exist.", bucket, key);
        } else if (key.isEmpty() && ex.method.equals("GET")) {
            list(ex, bucket);
        } else if (ex.method.equals("PUT")) {
            put(ex, bucket, key, file);
        } else if (!file.isFile()) {
            // A DELETE of a key that does not exist also ends here and gets 404 NoSuchKey, unlike
            // OSS, which answers 204 for a missing object.
            error(ex, 404, "NoSuchKey", "The specified key does not exist.", bucket, key);
        } else if (ex.method.equals("DELETE")) {
            file.delete();
            ex.status = 204;
        } else if (ex.method.equals("HEAD")) {
            objectHeaders(ex, file);
            ex.answer.put("Content-Length", String.valueOf(file.length()));
        } else if (ex.method.equals("GET")) {
            get(ex, bucket, key, file);
        } else {
            error(ex, 405, "MethodNotAllowed", "The specified method is not allowed against this resource.", bucket, key);
        }
    }

    private static void list(Exchange ex, String bucket) {
        String prefix = ex.query.getOrDefault("prefix", "");
        String delimiter = ex.query.getOrDefault("delimiter", "");
        File dir = new File(ROOT, bucket);
        TreeSet<String> keys = new TreeSet<String>();
        collect(dir, "", keys);
        StringBuilder contents = new StringBuilder();
        TreeSet<String> prefixes = new TreeSet<String>();
        for (String key : keys) {
            if (!key.startsWith(prefix))
                continue;
            int cut = delimiter.isEmpty() ? -1 : key.indexOf(delimiter, prefix.length());
            if (cut >= 0) {
                prefixes.add(key.substring(0, cut + delimiter.length()));
                continue;
            }
            File file = new File(dir, key);
            contents.append("<Contents><Key>").append(xml(key)).append("</Key><LastModified>")
                    .append(format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", file.lastModified()))
                    .append("</LastModified><ETag>\"").append(etag(file)).append("\"</ETag><Type>Normal</Type><Size>")
                    .append(file.length()).append("</Size><StorageClass>Standard</StorageClass>")
                    .append("<Owner><ID>0</ID><DisplayName>0</DisplayName></Owner></Contents>");
        }
        for (String p : prefixes)
            contents.append("<CommonPrefixes><Prefix>").append(xml(p)).append("</Prefix></CommonPrefixes>");
        // Every listing is one page: MaxKeys is fixed at 1000 and IsTruncated is always false, and
        // any max-keys or marker in the query is ignored, unlike OSS, which stops at max-keys (100
        // by default) and marks the result as truncated.
        xmlAnswer(ex, "<ListBucketResult><Name>" + xml(bucket) + "</Name><Prefix>" + xml(prefix)
                + "</Prefix><Marker></Marker><MaxKeys>1000</MaxKeys><Delimiter>" + xml(delimiter)
                + "</Delimiter><IsTruncated>false</IsTruncated>" + contents + "</ListBucketResult>");
    }

    private static void get(Exchange ex, String bucket, String key, File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        String range = ex.headers.get("Range");
        if (range == null || !range.startsWith("bytes=")) {
            objectHeaders(ex, file);
            ex.content = data;
            return;
        }
        String[] ends = range.substring(6).split("-", -1);
        long start = ends[0].isEmpty() ? data.length - Long.parseLong(ends[1]) : Long.parseLong(ends[0]);
        long end = ends[0].isEmpty() || ends[1].isEmpty() ? data.length - 1
                : Math.min(Long.parseLong(ends[1]), data.length - 1);
        if (start < 0 || start >= data.length || end < start) {
            error(ex, 416, "InvalidRange", "The requested range cannot be satisfied.", bucket, key);
            return;
        }
        objectHeaders(ex, file);
        ex.status = 206;
        ex.answer.put("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
        ex.content = new byte[(int) (end - start + 1)];
        System.arraycopy(data, (int) start, ex.content, 0, ex.content.length);
    }

    private static void put(Exchange ex, String bucket, String key, File file) throws IOException {
        String source = ex.headers.get("x-oss-copy-source");
        if (source == null) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), ex.body);
            ex.answer.put("ETag", "\"" + etag(file) + "\"");
            return;
        }
        File from = new File(ROOT, decode(source).replaceFirst("^/", ""));
        if (!from.isFile()) {
            error(ex, 404, "NoSuchKey", "The specified key does not exist.", bucket, key);
            return;
        }
        file.getParentFile().mkdirs();
        Files.copy(from.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        xmlAnswer(ex, "<CopyObjectResult><LastModified>" + format("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", file.lastModified())
                + "</LastModified><ETag>\"" + etag(file) + "\"</ETag></CopyObjectResult>");
    }

    private static void objectHeaders(Exchange ex, File file) {
        ex.answer.put("Content-Type", "application/octet-stream");
        ex.answer.put("Accept-Ranges", "bytes");
        ex.answer.put("ETag", "\"" + etag(file) + "\"");
        ex.answer.put("Last-Modified", rfc822(file.lastModified()));
        ex.answer.put("x-oss-object-type", "Normal");
        ex.answer.put("x-oss-storage-class", "Standard");
    }

    private static void error(Exchange ex, int status, String code, String message, String bucket, String key) {
        ex.status = status;
        xmlAnswer(ex, "<Error><Code>" + code + "</Code><Message>" + xml(message) + "</Message><RequestId>"
                + ex.requestId + "</RequestId><HostId>" + xml(bucket.isEmpty() ? "127.0.0.1" : bucket + ".127.0.0.1")
                + "</HostId><BucketName>" + xml(bucket) + "</BucketName><Key>" + xml(key) + "</Key></Error>");
    }

    private static void xmlAnswer(Exchange ex, String xml) {
        ex.answer.put("Content-Type", "application/xml");
        ex.content = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0)
                throw new IOException("end of stream");
            if (b != '\r')
                s.write(b);
        }
        return s.toString("UTF-8");
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 204: return "No Content";
            case 206: return "Partial Content";
            case 404: return "Not Found";
            case 416: return "Requested Range Not Satisfiable";
            default: return "Error";
        }
    }

    private static void collect(File dir, String base, TreeSet<String> keys) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory())
                collect(files[i], base + files[i].getName() + "/", keys);
            else
                keys.add(base + files[i].getName());
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), decode(eq < 0 ? "" : pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) throws IOException {
        return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
    }

    private static String etag(File file) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            StringBuilder s = new StringBuilder();
            for (byte b : md5)
                s.append(String.format("%02X", b));
            return s.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String rfc822(long time) {
        return format("EEE, dd MMM yyyy HH:mm:ss 'GMT'", time);
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(time));
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (String name : from.list())
                copy(new File(from, name), new File(to, name));
        } else {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.COPY_ATTRIBUTES);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
            delete(children[i]);
        file.delete();
    }
}
