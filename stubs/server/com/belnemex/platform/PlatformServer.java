/*
 * Stand-in for the game platform's web server (www.belnemex.com): accounts, sign-in, gifts, service
 * info, news and orders, kept in memory. Tests and the launcher start it on 127.0.0.1 and point the
 * JVM's HTTP and HTTPS proxies at it (useAsProxy), so the app keeps its own URLs; PROTOCOL.md describes
 * the actions. HTTPS is served with a self-signed certificate that keytool makes for the run and
 * useAsProxy has the JVM trust. Nothing is canned: accounts, passwords, sessions, codes, ages, claims
 * and orders are real in-memory state. Only tests pay an order (markPaid), read the codes it "sends"
 * (lastCode) and read the request lines it logs (accessLog).
 */
package com.belnemex.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PlatformServer {
    private static final String SITE = "http://www.belnemex.com";
    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final String NEWS_ID = "1", NEWS_TITLE = "系统公告",
            NEWS_CONTENT = "欢迎来到游戏！详情请看###" + SITE + "/news/1.html###活动页面###。";
    private static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final SecureRandom RND = new SecureRandom();

    private static final class Account {
        final int uid; final String uname; final long created;
        String plain; String md5; String phone = "";
        boolean verified; int ageLevel;
        final Set<String> readNews = new HashSet<>();
        Account(int uid, String uname, long created) { this.uid = uid; this.uname = uname; this.created = created; }
    }

    /** kind "user": signed in; "phone": pending phone sign-in; "reset": forgotten-password flow. */
    private static final class Session {
        final String id = hex(16), kind; Account account;
        String phone, code; boolean resetAllowed;
        Session(String kind) { this.kind = kind; }
    }

    private static final class Gift {
        final int id, gameId; final String name, content, usage; final List<String> codes = new ArrayList<>();
        final Map<Integer, String> given = new LinkedHashMap<>(); // uid -> code
        Gift(int id, int gameId, String name, String content, String usage) {
            this.id = id; this.gameId = gameId; this.name = name; this.content = content; this.usage = usage;
        }
        int left() { return codes.size() - given.size(); }
    }

    private static final class Order {
        String payMethod = "", price = "", uname = "", appid = ""; boolean paid;
    }

    private record Reply(int status, String type, byte[] body) {}

    // options
    private boolean showWindow; private int forceLogin, forcePay; private long graceSeconds;
    private final Map<String, String> serviceShown = new LinkedHashMap<>(Map.of("tel", "1", "qq", "1", "wc", "1", "kf", "0"));
    // state (guarded by this)
    private final Map<String, Account> accounts = new LinkedHashMap<>();   // by uname
    private final Set<String> handedOut = new HashSet<>();                // fastreg names given, not stored
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> lastCodes = new HashMap<>();        // phone -> code
    private final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int nextUid = 10001, nextFastName = 100001;
    private final List<String> accessLog = new ArrayList<>();              // "METHOD url" of each request
    private final byte[] noticePng;
    private HttpServer server; private HttpsServer secure; private ServerSocket tunnel; private ExecutorService pool;
    private static SSLContext tls;

    public PlatformServer() {
        seedGift(new Gift(1, 1, "新手礼包", "钻石×100，金币×5000", "进入游戏后在“设置-兑换码”中输入礼包码"), "XS", 3);
        seedGift(new Gift(2, 1, "等级礼包", "强化石×20，经验药水×5", "角色达到20级后在“设置-兑换码”中输入"), "DJ", 2);
        seedGift(new Gift(3, 1, "限时礼包", "限定坐骑×1", "活动期间在“设置-兑换码”中输入"), "XD", 0);
        noticePng = makePng();
    }

    private void seedGift(Gift g, String prefix, int count) {
        Set<String> made = new LinkedHashSet<>();
        while (made.size() < count) made.add(prefix + "-" + randomText(6, "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"));
        g.codes.addAll(made);
        gifts.put(g.id, g);
    }

    private static byte[] makePng() {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 160; y++) for (int x = 0; x < 320; x++) img.setRGB(x, y, 0x1E5AC8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new IllegalStateException(e); }
        return out.toByteArray();
    }

    // ---- public API -------------------------------------------------------------------------

    public synchronized PlatformServer showWindow(boolean show) { showWindow = show; return this; }
    public synchronized PlatformServer forceLogin(int v) { forceLogin = v; return this; }
    public synchronized PlatformServer forcePay(int v) { forcePay = v; return this; }
    public synchronized PlatformServer graceSeconds(long s) { graceSeconds = s; return this; }
    /** Shows or hides a row of the service info: flag tel, qq, wc or kf (online service, hidden by default). */
    public synchronized PlatformServer showService(String flag, boolean show) {
        serviceShown.put(flag, show ? "1" : "0");
        return this;
    }

    public PlatformServer start() throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        secure = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
        pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "platform-server"); t.setDaemon(true); return t; });
        for (HttpServer s : List.of(server, secure)) {
            s.setExecutor(pool);
            s.createContext("/", this::handle);
            s.start();
        }
        tunnel = new ServerSocket(0, 50, loopback);
        daemon(this::acceptTunnels);
        return this;
    }

    public int port() { return server.getAddress().getPort(); }

    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        System.clearProperty("http.nonProxyHosts");
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (secure != null) secure.stop(0);
        if (tunnel != null) close(tunnel);
        if (pool != null) pool.shutdownNow();
    }

    public synchronized String lastCode(String phone) { return lastCodes.get(phone); }

    public synchronized void markPaid(String order) {
        orders.computeIfAbsent(order, o -> new Order()).paid = true;
    }

    public synchronized boolean isRead(String uname, String newsId) {
        Account a = accounts.get(uname);
        return a != null && a.readNews.contains(newsId);
    }

    /** The request lines received so far, as "METHOD url" (a form's fields are not part of it). */
    public synchronized List<String> accessLog() { return new ArrayList<>(accessLog); }

    // ---- HTTPS: the proxy's CONNECT tunnel to the TLS server ----------------------------------

    /** A self-signed certificate for www.belnemex.com, made once per run by the JDK's keytool. */
    private static synchronized SSLContext tls() throws IOException {
        if (tls != null) return tls;
        Path store = Files.createTempFile("platform-server", ".p12");
        try {
            Files.delete(store);
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", "platform",
                    "-alias", "site", "-keyalg", "EC", "-validity", "30", "-dname", "CN=www.belnemex.com",
                    "-ext", "SAN=dns:www.belnemex.com").inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) { keys.load(in, "platform".toCharArray()); }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, "platform".toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            return tls = context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(store);
        }
    }

    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> join(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers the client's CONNECT and joins its connection to the TLS server, both ways. */
    private void join(Socket client) {
        try {
            Socket site = new Socket(InetAddress.getByName("127.0.0.1"), secure.getAddress().getPort());
            InputStream in = client.getInputStream();
            for (int ends = 0, c; ends < 4 && (c = in.read()) != -1; ) ends = c == '\r' || c == '\n' ? ends + 1 : 0;
            client.getOutputStream().write(utf8("HTTP/1.1 200 Connection established\r\n\r\n"));
            daemon(() -> pipe(in, site, client));
            pipe(site.getInputStream(), client, site);
        } catch (IOException e) {
            close(client);
        }
    }

    private static void pipe(InputStream from, Socket to, Socket other) {
        try { from.transferTo(to.getOutputStream()); } catch (IOException ignored) { }
        close(to);
        close(other);
    }

    private static void close(Closeable c) { try { c.close(); } catch (IOException ignored) { } }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "platform-server-tunnel");
        t.setDaemon(true);
        t.start();
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        synchronized (this) {
            accessLog.add(ex.getRequestMethod() + " " + (ex instanceof HttpsExchange
                    ? "https://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() : ex.getRequestURI()));
        }
        Reply r;
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            r = switch (path) {
                case "/user/sdk_passport.php" -> json(passport(p));
                case "/api/datas.php" -> json(datas(p));
                case "/api/kf.php" -> json(kf());
                case "/pay/pay.php" -> pay(p);
                case "/pay/check_order.php" -> json(checkOrder(p));
                case "/notice/notice.png" -> new Reply(200, "image/png", noticePng);
                case "/notice/index.html" -> page("游戏公告", "<h1>游戏公告</h1><p>欢迎来到游戏，祝您游戏愉快！</p>");
                case "/news/1.html" -> page(NEWS_TITLE, "<h1>" + NEWS_TITLE + "</h1><p>活动页面：新服开启，登录即送好礼。</p>");
                case "/kf/chat.php" -> page("在线客服", "<h1>在线客服</h1><p>您好，" + esc(arg(p, "name")) + "，请问有什么可以帮您？</p>");
                case "/h5/login_skip.php" -> page("游戏", "<h1>游戏</h1><p id=\"uid\">" + esc(arg(p, "uid"))
                        + "</p><p id=\"uname\">" + esc(arg(p, "uname")) + "</p>");
                default -> new Reply(404, JSON, utf8(toJson(fail("页面不存在"))));
            };
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, JSON, utf8(toJson(fail("服务器错误"))));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (var out = ex.getResponseBody()) { out.write(r.body()); }
        ex.close();
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (body.length > 0 && !type.startsWith("multipart/")) parseForm(new String(body, StandardCharsets.UTF_8), p);
        return p;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String arg(Map<String, String> p, String k) { return p.getOrDefault(k, "").trim(); }
    private static String raw(Map<String, String> p, String k) { return p.getOrDefault(k, ""); }

    private static Reply json(Map<String, Object> m) { return new Reply(200, JSON, utf8(toJson(m))); }
    private static Reply page(String title, String body) {
        return new Reply(200, HTML, utf8("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>"));
    }

    // ---- /user/sdk_passport.php -------------------------------------------------------------

    private synchronized Map<String, Object> passport(Map<String, String> p) {
        switch (arg(p, "do")) {
            case "init":
                return ok("ok", "showWindow", obj("show", showWindow ? "1" : "0",
                        "img", SITE + "/notice/notice.png", "url", SITE + "/notice/index.html"));
            case "fastreg": {
                String name;
                do name = "bx" + nextFastName++; while (accounts.containsKey(name) || handedOut.contains(name));
                handedOut.add(name);
                return ok("ok", "uname", name, "pwd", newPassword());
            }
            case "reg": {
                String uname = arg(p, "uname"), pwd = raw(p, "pwd");
                if (uname.isEmpty() || pwd.isEmpty()) return fail("账号和密码不能为空");
                if (accounts.containsKey(uname)) return fail("账号已存在");
                Account a = newAccount(uname);
                if ("2".equals(arg(p, "type"))) a.md5 = pwd.toLowerCase(Locale.ROOT); else setPassword(a, pwd);
                return signIn(a, "注册成功", false);
            }
            case "login": {
                Account a = accounts.get(arg(p, "uname"));
                String pwd = raw(p, "pwd");
                String given = "2".equals(arg(p, "type")) ? pwd.toLowerCase(Locale.ROOT) : md5(pwd);
                if (a == null || pwd.isEmpty() || !given.equals(a.md5)) return fail("账号或密码错误");
                return signIn(a, "登录成功", false);
            }
            case "get_login_phone_code": {
                String phone = arg(p, "phone");
                if (phone.isEmpty()) return fail("请输入手机号");
                Session s = newSession("phone");
                s.phone = phone; s.code = sendCode(phone);
                return ok("验证码已发送", "sessionid", s.id);
            }
            case "check_login_phone_code": {
                Session s = sessions.get(arg(p, "phpsessid"));
                if (s == null || !s.kind.equals("phone")) return fail("验证码已失效，请重新获取");
                if (!s.code.equals(arg(p, "code"))) return fail("验证码错误");
                sessions.remove(s.id);
                Account a = byPhone(s.phone);
                boolean created = a == null;
                if (created) {
                    String name = "m" + s.phone;
                    for (int i = 2; accounts.containsKey(name) || handedOut.contains(name); i++) name = "m" + s.phone + "_" + i;
                    a = newAccount(name);
                    setPassword(a, newPassword());
                    a.phone = s.phone;
                }
                return signIn(a, "登录成功", created);
            }
            case "getpwd_mobile_code": {
                Account a = accounts.get(arg(p, "uname"));
                if (a == null) return fail("账号不存在");
                String phone = arg(p, "phone");
                if (phone.isEmpty() || !phone.equals(a.phone)) return fail("手机号与账号绑定的不一致");
                Session s = newSession("reset");
                s.account = a; s.phone = phone; s.code = sendCode(phone);
                return ok("验证码已发送", "sessionid", s.id);
            }
            case "getpwd_mobile_check": {
                Session s = resetSession(p);
                if (s == null) return fail("验证码已失效，请重新获取");
                if (!s.code.equals(arg(p, "code"))) return fail("验证码错误");
                s.resetAllowed = true;
                return ok("验证成功，请设置新密码", "sessionid", s.id);
            }
            case "getpwd_mobile_reset": {
                Session s = resetSession(p);
                if (s == null || !s.resetAllowed) return fail("请先验证手机号");
                String newpwd = raw(p, "newpwd");
                if (newpwd.isEmpty()) return fail("新密码不能为空");
                setPassword(s.account, newpwd);
                sessions.remove(s.id);
                return ok("密码重置成功");
            }
            case "bind_phone_code": {
                Session s = userSession(p, true);
                if (s == null) return fail("请重新登录");
                String phone = arg(p, "phone");
                if (phone.isEmpty()) return fail("请输入手机号");
                Account other = byPhone(phone);
                if (other != null && other != s.account) return fail("该手机号已绑定其他账号");
                s.phone = phone; s.code = sendCode(phone);
                return ok("验证码已发送");
            }
            case "bind_phone": {
                Session s = userSession(p, true);
                if (s == null) return fail("请重新登录");
                if (s.code == null || !s.code.equals(arg(p, "code"))) return fail("验证码错误");
                Account other = byPhone(s.phone);
                if (other != null && other != s.account) return fail("该手机号已绑定其他账号");
                s.account.phone = s.phone;
                s.code = null;
                return ok("绑定成功", "mobile", s.phone);
            }
            case "password": {
                Session s = userSession(p, true);
                if (s == null) return fail("请重新登录");
                if (!md5(raw(p, "pwd")).equals(s.account.md5)) return fail("旧密码错误");
                String newpwd = raw(p, "newpwd");
                if (newpwd.isEmpty()) return fail("新密码不能为空");
                setPassword(s.account, newpwd);
                return ok("修改密码成功");
            }
            case "setFcm":
                return setFcm(p);
            case "read_game_news": {
                Account a = accounts.get(arg(p, "uname"));
                if (a == null) return fail("账号不存在");
                if (!NEWS_ID.equals(arg(p, "news_id"))) return fail("公告不存在");
                a.readNews.add(NEWS_ID);
                return ok("已读");
            }
            default:
                return fail("未知操作");
        }
    }

    private Map<String, Object> setFcm(Map<String, String> p) {
        Session s = userSession(p, false);
        if (s == null) return fail("请重新登录");
        if (arg(p, "truename").isEmpty()) return fail("请填写真实姓名");
        String id = arg(p, "idcard");
        if (id.length() != 18 || !id.substring(0, 17).chars().allMatch(Character::isDigit)
                || !(Character.isDigit(id.charAt(17)) || id.charAt(17) == 'X' || id.charAt(17) == 'x'))
            return fail("身份证号码有误");
        LocalDate birth, today = LocalDate.now();
        try {
            birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
        } catch (DateTimeParseException e) {
            return fail("身份证号码有误");
        }
        if (birth.isAfter(today)) return fail("身份证号码有误");
        int age = Period.between(birth, today).getYears();
        int level = age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 4;
        s.account.verified = true;
        s.account.ageLevel = level;
        return ok("实名认证成功", "ageLevel", level);
    }

    private Map<String, Object> signIn(Account a, String msg, boolean created) {
        Session s = newSession("user");
        s.account = a;
        boolean unread = !a.readNews.contains(NEWS_ID);
        return ok(msg, "uid", String.valueOf(a.uid), "uname", a.uname, "p", a.md5, "sessionid", s.id,
                "platuserid", created ? String.valueOf(a.uid) : "",
                "fcm", a.verified ? "1" : "0", "bindPhone", a.phone.isEmpty() ? "0" : "1", "mobile", a.phone,
                "ageLevel", a.ageLevel,
                "is_force", obj("login", forceLogin, "login_expire", a.created + graceSeconds, "pay", forcePay),
                "news_id", unread ? NEWS_ID : "", "news_title", unread ? NEWS_TITLE : "",
                "news_content", unread ? NEWS_CONTENT : "");
    }

    private Account newAccount(String uname) {
        Account a = new Account(nextUid++, uname, System.currentTimeMillis() / 1000);
        accounts.put(uname, a);
        handedOut.remove(uname);
        return a;
    }

    private static void setPassword(Account a, String plain) { a.plain = plain; a.md5 = md5(plain); }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) if (a.phone.equals(phone)) return a;
        return null;
    }

    private Session newSession(String kind) {
        Session s = new Session(kind);
        sessions.put(s.id, s);
        return s;
    }

    /** The signed-in session named by phpsessid; when checkName, its account must be the uname sent. */
    private Session userSession(Map<String, String> p, boolean checkName) {
        Session s = sessions.get(arg(p, "phpsessid"));
        if (s == null || !s.kind.equals("user")) return null;
        return checkName && !s.account.uname.equals(arg(p, "uname")) ? null : s;
    }

    private Session resetSession(Map<String, String> p) {
        Session s = sessions.get(arg(p, "phpsessid"));
        return s != null && s.kind.equals("reset") && s.account.uname.equals(arg(p, "uname")) ? s : null;
    }

    private String sendCode(String phone) {
        String code = String.format("%06d", RND.nextInt(1_000_000));
        lastCodes.put(phone, code);
        System.out.println("code for " + phone + ": " + code);
        return code;
    }

    // ---- /api/datas.php, /api/kf.php --------------------------------------------------------

    private synchronized Map<String, Object> datas(Map<String, String> p) {
        String action = arg(p, "do");
        if (!action.equals("gamecode") && !action.equals("getgamecode")) return fail("未知操作");
        Session s = userSession(p, false);
        if (s == null) return fail("请重新登录");
        int uid = s.account.uid;
        if (action.equals("gamecode")) {
            List<Object> list = new ArrayList<>();
            for (Gift g : gifts.values()) {
                String mine = g.given.get(uid);
                list.add(obj("id", g.id, "game_id", g.gameId, "name", g.name, "num", String.valueOf(g.left()),
                        "e_date", "2027-12-31", "content", g.content, "usage", g.usage,
                        "had", mine != null ? 1 : 0, "code", mine != null ? mine : ""));
            }
            return ok("ok", "data", list);
        }
        Gift g;
        try { g = gifts.get(Integer.parseInt(arg(p, "id"))); } catch (NumberFormatException e) { g = null; }
        if (g == null) return fail("礼包不存在");
        String mine = g.given.get(uid);
        if (mine != null) return ok("您已领取过该礼包", "code", mine);
        if (g.left() <= 0) return fail("礼包已领完");
        String code = g.codes.get(g.given.size());
        g.given.put(uid, code);
        return ok("领取成功", "code", code);
    }

    private synchronized Map<String, Object> kf() {
        Map<String, Object> data = obj("tel", "400-800-1234", "qq", "800012345", "wc", "belnemex_game",
                "kf", URLEncoder.encode(SITE + "/kf/chat.php?name=", StandardCharsets.UTF_8),
                "qq_link", URLEncoder.encode("mqqwpa://im/chat?chat_type=wpa&uin=800012345", StandardCharsets.UTF_8),
                "show_tel", serviceShown.get("tel"), "show_qq", serviceShown.get("qq"),
                "show_wc", serviceShown.get("wc"), "show_kf", serviceShown.get("kf"));
        return ok("ok", "data", toJson(data));
    }

    // ---- /pay ------------------------------------------------------------------------------

    private synchronized Reply pay(Map<String, String> p) {
        String order = arg(p, "order");
        if (order.isEmpty()) return json(fail("缺少订单号"));
        Order o = orders.computeIfAbsent(order, k -> new Order()); // a new order is unpaid; paying is markPaid's
        o.payMethod = arg(p, "pay_method"); o.price = arg(p, "price"); o.uname = arg(p, "uname"); o.appid = arg(p, "appid");
        return page("订单支付", "<h1>订单 " + esc(order) + (o.paid ? " 已支付" : " 待支付") + "</h1><p>金额："
                + esc(o.price) + " 元，支付方式：" + esc(o.payMethod) + "，账号：" + esc(o.uname) + "</p>");
    }

    private synchronized Map<String, Object> checkOrder(Map<String, String> p) {
        String order = arg(p, "order");
        if (!md5(order + arg(p, "timestamp") + SIGN_KEY).equals(arg(p, "sign")))
            return obj("ret", "0", "msg", "签名错误");
        Order o = orders.get(order);
        if (o == null || !o.paid) return obj("ret", "0", "msg", "订单未支付");
        return obj("ret", "1", "isreg", "1", "msg", "ok");
    }

    // ---- small helpers ----------------------------------------------------------------------

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(String msg, Object... kv) {
        Map<String, Object> m = obj("ret", 1, "msg", msg);
        m.putAll(obj(kv));
        return m;
    }

    private static Map<String, Object> fail(String msg) { return obj("ret", 0, "msg", msg); }

    static String toJson(Object v) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, v);
        return sb.toString();
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Map<?, ?> m) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sep);
                sep = ",";
                writeString(sb, String.valueOf(e.getKey()));
                writeJson(sb.append(':'), e.getValue());
            }
            sb.append('}');
        } else if (v instanceof Collection<?> c) {
            sb.append('[');
            String sep = "";
            for (Object o : c) { writeJson(sb.append(sep), o); sep = ","; }
            sb.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else {
            writeString(sb, v.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"' -> sb.append("\\\"");
                case '\\' -> sb.append("\\\\");
                case '\n' -> sb.append("\\n");
                case '\r' -> sb.append("\\r");
                case '\t' -> sb.append("\\t");
                case '\b' -> sb.append("\\b");
                case '\f' -> sb.append("\\f");
                default -> {
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c); // other text (Chinese too) goes out as is, in UTF-8
                }
            }
        }
        sb.append('"');
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static byte[] utf8(String s) { return s.getBytes(StandardCharsets.UTF_8); }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(utf8(s)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(int bytes) { return randomText(bytes * 2, "0123456789abcdef"); }

    private static String randomText(int n, String alphabet) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(alphabet.charAt(RND.nextInt(alphabet.length())));
        return sb.toString();
    }

    /** 8 letters and digits, with at least one of each. */
    private static String newPassword() {
        String pwd;
        do pwd = randomText(8, ALNUM);
        while (!pwd.chars().anyMatch(Character::isDigit) || !pwd.chars().anyMatch(Character::isLetter));
        return pwd;
    }
}
