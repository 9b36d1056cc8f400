// Stand-in for the invoice website and the OCR/check service (neither can be had here): one small loopback server, HTTP for the website, HTTPS behind an https proxy for the OCR/check service.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers login, a file-list page, file downloads, an invoice OCR call and a check call on
 * loopback, building every reply from local files and the request alone.
 */
public class StandInServer {

    private static final String JSON = "application/json;charset=utf-8";
    private static final Set<String> TYPES = Set.of("OCR_TYPE_01", "OCR_TYPE_03", "OCR_TYPE_04", "OCR_TYPE_15");

    private final HttpServer server;
    /** The OCR/check service's side, over HTTPS with the certificate in standin.p12 (ocr.sdiyun.cn, ocr-file.example). */
    private final HttpsServer tlsServer;
    /** What a client's https proxy does: each CONNECT gets a tunnel to tlsServer, whatever host it names. */
    private final ServerSocket tunnel;
    private final Path dir = Paths.get(System.getProperty("standin.dir", "stubs/standin"));
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** The path and query of every request, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private StandInServer(int port) throws IOException {
        HttpHandler handler = ex -> {
            requests.add(ex.getRequestURI().toString());
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, JSON, msg(e.toString()));
            }
        };
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler);
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        tlsServer.createContext("/", handler);
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        s.tlsServer.start();
        daemon(() -> {
            while (!s.tunnel.isClosed()) {
                try {
                    Socket client = s.tunnel.accept();
                    daemon(() -> s.tunnel(client));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The port of the https proxy (https.proxyHost 127.0.0.1) that reaches the OCR/check service. */
    public int proxyPort() {
        return tunnel.getLocalPort();
    }

    public String host() {
        return "http://127.0.0.1:" + port() + "/web/";
    }

    public void stop() {
        server.stop(0);
        tlsServer.stop(0);
        try {
            tunnel.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.host() + " https proxy 127.0.0.1:" + s.proxyPort());
    }

    private SSLContext tls() throws IOException {
        char[] pass = "standin".toCharArray();
        try (InputStream in = Files.newInputStream(dir.resolve("standin.p12"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pass);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext c = SSLContext.getInstance("TLS");
            c.init(kmf.getKeyManagers(), null, null);
            return c;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Reads the CONNECT request up to its empty line, answers 200, then copies bytes both ways. */
    private void tunnel(Socket client) {
        try (client; Socket tls = new Socket(InetAddress.getLoopbackAddress(), tlsServer.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            String end = "\r\n\r\n";
            for (int seen = 0, c; seen < end.length(); seen = c == end.charAt(seen) ? seen + 1 : c == '\r' ? 1 : 0) {
                c = in.read();
                if (c < 0) return;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            daemon(() -> {
                try {
                    in.transferTo(tls.getOutputStream());
                    tls.shutdownOutput();
                } catch (IOException ignored) {
                }
            });
            tls.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        boolean get = ex.getRequestMethod().equals("GET");
        if (get && path.equals("/web/APPLogin.jsp")) {
            login(ex, q);
        } else if (get && path.equals("/web/home.html")) {
            home(ex, q);
        } else if (get && path.startsWith("/web/files/")) {
            Path files = dir.resolve("files");
            Path f = files.resolve(path.substring("/web/files/".length())).normalize();
            if (!files.equals(f.getParent()) || !Files.isRegularFile(f)) {
                send(ex, 404, JSON, msg("not found"));
            } else {
                String type = Files.probeContentType(f);
                send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(f));
            }
        } else if (!get && path.equals("/api/doAction.pa") && "api_zp_getOcrTimely".equals(q.get("action"))) {
            ocr(ex);
        } else if (!get && path.equals("/api/doAction.pa") && "api_authInvoiceCheck".equals(q.get("action"))) {
            JsonObject o = new JsonObject();
            // Only the form of the fields is tested and no invoice is looked up, so any
            // well-formed request gets code 0000.
            String bad = checkFields(q);
            o.addProperty("code", bad == null ? "0000" : "1001");
            o.addProperty("msg", bad == null ? "查验成功" : bad);
            o.addProperty("uuid", UUID.randomUUID().toString());
            send(ex, 200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, JSON, msg("not found"));
        }
    }

    /** The company of the user with this name and password in users.txt, or null. */
    private String company(String user, String pwd) throws IOException {
        String company = null;
        for (String line : Files.readAllLines(dir.resolve("users.txt"))) {
            String[] u = line.split(":", 3);
            if (u.length == 3 && u[0].equals(user) && u[1].equals(pwd)) company = u[2];
        }
        return company;
    }

    private void login(HttpExchange ex, Map<String, String> q) throws IOException {
        String company = company(q.get("user"), q.get("pwd"));
        String token = company == null ? "" : UUID.randomUUID().toString().replace("-", "");
        if (company != null) tokens.add(token);
        JsonObject o = new JsonObject();
        o.addProperty("success", company == null ? 0 : 1);
        o.addProperty("token", token);
        o.addProperty("msg", company == null ? "用户名或密码错误" : "ok");
        o.addProperty("home_url", company == null ? "" : "home.html");
        o.addProperty("company", company == null ? "" : company);
        send(ex, 200, JSON, o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void home(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!tokens.contains(q.get("token"))) {
            send(ex, 403, "text/html;charset=utf-8", "<p>请重新登录</p>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>发票</title></head><body><h3>")
                .append(html(q.getOrDefault("company", ""))).append("</h3><ul>");
        List<String> names;
        try (Stream<Path> s = Files.list(dir.resolve("files"))) {
            names = s.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
        for (String n : names) {
            String url = host() + "files/" + URLEncoder.encode(n, "UTF-8").replace("+", "%20");
            b.append("<li><a href=\"#\" onclick=\"WVJBInterface.call('fileDownload', JSON.stringify({url: '").append(url)
                    .append("', fileName: '").append(html(n.replace("\\", "\\\\").replace("'", "\\'")))
                    .append("'}));return false;\">").append(html(n)).append("</a></li>");
        }
        b.append("</ul><a href=\"#\" onclick=\"WVJBInterface.call('logout', '{}');return false;\">退出登录</a></body></html>");
        send(ex, 200, "text/html;charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void ocr(HttpExchange ex) throws Exception {
        long t0 = System.currentTimeMillis();
        String param = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("param");
        JsonObject root, file;
        try {
            root = JsonParser.parseString(param).getAsJsonObject();
            file = root.getAsJsonObject("file");
        } catch (RuntimeException e) {
            send(ex, 400, JSON, msg("param is not the expected JSON"));
            return;
        }
        if (!root.has("user") || !root.has("pwd") || company(root.get("user").getAsString(), root.get("pwd").getAsString()) == null) {
            send(ex, 403, JSON, msg("用户名或密码错误"));
            return;
        }
        if (file == null || !file.has("base64")) {
            send(ex, 400, JSON, msg("no file"));
            return;
        }
        byte[] bytes;
        BufferedImage img;
        try {
            bytes = Base64.getDecoder().decode(file.get("base64").getAsString());
            img = ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IllegalArgumentException | IOException e) {
            send(ex, 400, JSON, msg("file.base64 is not valid base64"));
            return;
        }
        if (img == null) {
            send(ex, 400, JSON, msg("file is not an image"));
            return;
        }
        String name = file.has("name") ? file.get("name").getAsString() : "";
        // Unlike an OCR service, no text is read from the image: the number, code, check code,
        // amounts, parties and tax ids all come from the SHA-1 of the image bytes, so the same
        // image always yields the same invoice. Only the image's width and height are used, and
        // the date is always today's.
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(bytes);
        String hex = String.format("%040x", new BigInteger(1, sha));
        String digits = String.format("%049d", new BigInteger(1, sha));
        BigDecimal pretax = BigDecimal.valueOf(new BigInteger(1, sha).mod(BigInteger.valueOf(999900)).longValue() + 100, 2);
        BigDecimal tax = pretax.multiply(new BigDecimal("0.03")).setScale(2, RoundingMode.HALF_UP);
        String check = digits.substring(21, 41);

        JsonObject d = new JsonObject();
        for (String k : ("city company_seal form_name form_type issuer item_names province receiptor reviewer service_name "
                + "name seat serial_number station_getoff station_geton time train_number user_id").split(" ")) {
            d.addProperty(k, "");
        }
        d.addProperty("date", new SimpleDateFormat("yyyy年MM月dd日").format(new Date()));
        d.addProperty("kind", "增值税普通发票");
        d.addProperty("number", digits.substring(1, 9));
        d.addProperty("code", digits.substring(9, 21));
        d.addProperty("check_code", check);
        d.addProperty("ciphertext", hex);
        d.addProperty("pretax_amount", pretax.toPlainString());
        d.addProperty("tax", tax.toPlainString());
        d.addProperty("total", pretax.add(tax).toPlainString());
        d.addProperty("buyer", "购买方 " + hex.substring(0, 6).toUpperCase());
        d.addProperty("buyer_tax_id", "91" + hex.substring(0, 16).toUpperCase());
        d.addProperty("seller", "销售方 " + hex.substring(16, 22).toUpperCase());
        d.addProperty("seller_tax_id", "91" + hex.substring(16, 32).toUpperCase());
        d.addProperty("remark", name);

        JsonObject extra = new JsonObject();
        extra.add("check_code_candidates", list(check));
        extra.add("check_code_last_six", list(check.substring(14)));
        extra.add("number_order_error", new JsonArray());
        JsonObject r = new JsonObject();
        r.addProperty("type", "10100");
        r.addProperty("orientation", 0);
        r.add("region", new Gson().toJsonTree(new int[]{0, 0, img.getWidth(), img.getHeight()}));
        r.add("extra", extra);
        r.add("details", d);

        JsonObject data = new JsonObject();
        data.addProperty("id", UUID.randomUUID().toString());
        data.addProperty("sha1", hex);
        data.addProperty("message", "success");
        data.addProperty("result", 0);
        data.addProperty("time_cost", System.currentTimeMillis() - t0);
        data.addProperty("timestamp", (int) (System.currentTimeMillis() / 1000));
        data.addProperty("version", "standin");
        JsonArray results = new JsonArray();
        results.add(r);
        data.add("identify_results", results);
        JsonObject response = new JsonObject();
        response.add("data", data);
        JsonObject bean = new JsonObject();
        bean.addProperty("filePath", "");
        bean.addProperty("dirId", 0);
        bean.addProperty("date", 0);
        bean.addProperty("result", 0);
        bean.add("response", response);
        send(ex, 200, JSON, bean.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The first field that is missing or malformed, with what is wrong, or null when all are well formed. */
    private static String checkFields(Map<String, String> q) {
        String date = q.get("inv_date");
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
            f.setLenient(false);
            if (date == null || !date.matches("\\d{8}")) throw new ParseException(date, 0);
            f.parse(date);
        } catch (ParseException e) {
            return "inv_date 不是有效日期(yyyyMMdd): " + date;
        }
        if (!TYPES.contains(q.get("inv_type"))) return "inv_type 不是已知的发票类型: " + q.get("inv_type");
        if (q.get("inv_no") == null || !q.get("inv_no").matches("\\d+")) return "inv_no 不是数字: " + q.get("inv_no");
        if (q.get("inv_amount") == null || !q.get("inv_amount").matches("-?\\d+(\\.\\d+)?")) {
            return "inv_amount 不是金额: " + q.get("inv_amount");
        }
        if (q.containsKey("inv_code") && !q.get("inv_code").matches("\\d+")) return "inv_code 不是数字: " + q.get("inv_code");
        if (q.containsKey("inv_6check") && q.get("inv_6check").length() != 6) {
            return "inv_6check 不是六位校验码: " + q.get("inv_6check");
        }
        return null;
    }

    private static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static JsonArray list(String s) {
        JsonArray a = new JsonArray();
        a.add(s);
        return a;
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static byte[] msg(String why) {
        JsonObject o = new JsonObject();
        o.addProperty("msg", why);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
