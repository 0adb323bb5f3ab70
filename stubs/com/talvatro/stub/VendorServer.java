// Stand-in for the vendor's servers (test code, not part of the app). One JDK HttpServer on
// 127.0.0.1:80 and :8080 that does the vendor's work from each request the app makes; the vendor
// host names resolve here through stubs/hosts (-Djdk.net.hosts.file). State lives in memory.
package com.talvatro.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

public final class VendorServer
{
    /** Apps the vendor offers: APP_ID, name, OTP_TYPE, KEY_TYPE, OTP_LENGTH, fee mode, channel (APP_MODE), seed type, fee code. */
    static final String[][] CATALOG = {
        {"ZP10021", "时间令牌", "4", "0", "8", "0", "1", "0", "DG10021*TD10021*jiaozhun"},
        {"ZP10022", "挑战令牌", "3", "1", "6", "2", "2", "1", "DG10022*TD10022*jiaozhun"},
        {"ZP10023", "包月令牌", "4", "2", "8", "1", "1", "1", "DG10023*TD10023*jiaozhun"}};

    private static VendorServer instance;
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> serials = new ConcurrentHashMap<String, String>();   // imei -> soft serial
    private final Map<String, String> msisdns = new ConcurrentHashMap<String, String>();   // soft serial -> phone
    private final Map<String, String> seeds = new ConcurrentHashMap<String, String>();     // msisdn|appid -> seed
    private final Set<String> paid = ConcurrentHashMap.newKeySet();                        // appid or appid|softSn
    private final Map<String, List<String[]>> messages = new ConcurrentHashMap<String, List<String[]>>();
    private final Map<String, String> versions = new ConcurrentHashMap<String, String>();  // product -> latest
    private final Map<String, String> captchas = new ConcurrentHashMap<String, String>();  // rid -> code
    private final Map<String, byte[]> tokenSeeds = new ConcurrentHashMap<String, byte[]>(); // tsn -> seed
    private final Map<String, String> accessKeys = new ConcurrentHashMap<String, String>(); // tsn -> key
    private final Set<String> authCodesGiven = ConcurrentHashMap.newKeySet();
    private volatile String activateEnd = "";                                                // after the activation result

    /** Starts the server on 127.0.0.1:80 and :8080 once; later calls return the running one. */
    public static synchronized VendorServer start() throws IOException
    {
        if (instance != null)
            return instance;
        System.setProperty("java.awt.headless", "true");
        VendorServer server = new VendorServer();
        server.versions.put("passpod", "2.0.1");
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "vendor-stub");
            t.setDaemon(true);
            return t;
        });
        try
        {
            for (int port : new int[]{80, 8080})
            {
                HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
                http.createContext("/", server::handle);
                http.setExecutor(pool);
                http.start();
                server.servers.add(http);
            }
        }
        catch (BindException e)
        {
            // Another class loader of this JVM already serves the ports: leave it in charge.
            for (HttpServer http : server.servers)
                http.stop(0);
            server.servers.clear();
        }
        instance = server;
        return server;
    }

    public static synchronized void stop()
    {
        if (instance == null)
            return;
        for (HttpServer http : instance.servers)
            http.stop(0);
        instance = null;
    }

    // Back-office events, sent over HTTP so they reach whichever instance serves the ports.

    /** The carrier reports that the user confirmed the charge for appId: GetChargeState answers paid. */
    public static void markPaid(String appId) throws IOException
    {
        call("/sotpms_server/ChargeNotify?appid=" + enc(appId));
    }

    /** The carrier forwards an SMS the app sent (e.g. "BDTEL" + soft serial binds the phone). */
    public static void receiveSms(String fromMsisdn, String text) throws IOException
    {
        call("/sotpms/SmsReceive?from=" + enc(fromMsisdn) + "&text=" + enc(text));
    }

    /** The activation page from now on ends its reply with text (e.g. the line breaks a page leaves); "" for none. */
    public static void endActivateReplyWith(String text) throws IOException
    {
        call("/intra/ActivateEnd?text=" + enc(text));
    }

    /** Publishes a new release of a product (GetProductVersion then reports it). */
    public static void publishVersion(String product, String version) throws IOException
    {
        call("/sotpcms/PublishVersion?productID=" + enc(product) + "&version=" + enc(version));
    }

    /** The code the captcha image of request rid shows (what a user reads off it); "" when none. */
    public static String captchaCode(String rid) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080/api/captchaCode?rid=" + enc(rid)).openConnection();
        try (InputStream in = c.getInputStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void call(String path) throws IOException
    {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
        try (InputStream in = c.getInputStream())
        {
            in.readAllBytes();
        }
    }

    private void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + ex.getLocalAddress().getPort() : host);
            if (path.equals("/api/portal.do"))
                send(ex, 200, "application/json", portal(json(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)), base));
            else if (path.equals("/api/captcha"))
            {
                String code = captchas.get(q.getOrDefault("rid", ""));
                if (code == null)
                    send(ex, 404, "text/plain", "no such request");
                else
                    send(ex, 200, "image/png", png(digitsImage(code, 30, true)));
            }
            else if (path.equals("/api/captchaCode"))
                send(ex, 200, "text/plain", captchas.getOrDefault(q.getOrDefault("rid", ""), ""));
            else if (path.equals("/intra/Activate"))
                send(ex, 200, "text/plain", activate(q) + activateEnd);
            else if (path.equals("/intra/ActivateEnd"))
            {
                activateEnd = q.getOrDefault("text", "");
                send(ex, 200, "text/plain", "0");
            }
            else if (path.equals("/sotpas_server/GetSn"))
            {
                String imei = q.getOrDefault("imei", "");
                String sn = imei.isEmpty() ? "" : serials.computeIfAbsent(imei, k -> digits(16));
                String ok = sn.isEmpty() ? "1" : "0";
                send(ex, 200, "text/xml", xml("1.0", "sn", ok, sn, "", "", "", now(), "", ok));
            }
            else if (path.equals("/sotpms_server/GetTime"))
                send(ex, 200, "text/xml", xml("1.0", "time", "0", "", "", "", "", now(), "", "0"));
            else if (path.equals("/sotpms_server/SOTPMSTSServer"))
                send(ex, 200, "text/xml", tokenService(q));
            else if (path.equals("/sotpms_server/GetChargeState"))
            {
                String appId = q.getOrDefault("appid", "");
                boolean isPaid = paid.contains(appId) || paid.contains(appId + "|" + q.get("softSn"));
                send(ex, 200, "text/xml", xml("1.0", "charge", "0", q.getOrDefault("softSn", ""), appId, "", "", now(), "", isPaid ? "0" : "1"));
            }
            else if (path.equals("/sotpms_server/ChargeNotify"))
            {
                String appId = q.getOrDefault("appid", "");
                String sn = q.get("softSn");
                paid.add(sn == null ? appId : appId + "|" + sn);
                addMessage(appId, "计费成功", "您的" + appId + "动态口令服务已计费，可正常使用。");
                send(ex, 200, "text/xml", xml("1.0", "charge", "0", sn == null ? "" : sn, appId, "", "", now(), "", "0"));
            }
            else if (path.equals("/sotpms/SmsReceive"))
            {
                String text = q.getOrDefault("text", "");
                if (text.startsWith("BDTEL") && text.length() > 5)
                    msisdns.put(text.substring(5), q.getOrDefault("from", ""));
                send(ex, 200, "text/plain", "0");
            }
            else if (path.equals("/sotpms/GetMsisdn"))
            {
                String sn = q.getOrDefault("sn", "");
                send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><msisdn>"
                        + esc(msisdns.getOrDefault(sn, "")) + "</msisdn><sn>" + esc(sn) + "</sn></response>");
            }
            else if (path.equals("/sotpcms/GetProductVersion"))
            {
                String v = versions.get(q.getOrDefault("productID", ""));
                send(ex, 200, "text/xml", xml(v == null ? "" : v, "version", v == null ? "1" : "0", "", "", "", "", now(), "", v == null ? "1" : "0"));
            }
            else if (path.equals("/sotpcms/PublishVersion"))
            {
                versions.put(q.getOrDefault("productID", ""), q.getOrDefault("version", ""));
                send(ex, 200, "text/plain", "0");
            }
            else if (path.equals("/sotpcms/GetAppList"))
                send(ex, 200, "text/xml", appList());
            else if (path.equals("/sotpcms/GetMessage"))
            {
                StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
                for (String[] m : messages.getOrDefault(q.getOrDefault("appid", ""), new ArrayList<String[]>()))
                    sb.append("<title>").append(esc(m[0])).append("</title><text>").append(esc(m[1])).append("</text>");
                send(ex, 200, "text/xml", sb.append("</response>").toString());
            }
            else if (path.equals("/sotpcms/Add"))
                send(ex, 200, "text/html; charset=UTF-8", addPage(base, q.get("appid")));
            else if (path.startsWith("/sotpcms/appIcon/"))
                send(ex, 200, "image/png", png(digitsImage(path.substring(17).replaceAll("\\D", ""), 12, false)));
            else if (path.startsWith("/sotpcms/loadPage/") && path.endsWith(".png"))
                send(ex, 200, "image/png", png(splash(path.substring(18, path.length() - 4))));
            else if (path.startsWith("/web/Android/") && path.endsWith(".apk"))
                send(ex, 200, "application/vnd.android.package-archive", apk(path.substring(13, path.length() - 4)));
            else if (path.equals("/sotpas/EasykeyNotice") || path.equals("/sotpcms/easykey/recomment.jsp"))
                send(ex, 200, "text/html; charset=UTF-8", "<html><body><h3>安全令牌</h3><p>"
                        + esc(q.getOrDefault("msisdn", "")) + "</p>" + appLinks(base) + "</body></html>");
            else
                send(ex, 404, "text/plain", "not found: " + path);
        }
        catch (RuntimeException e)
        {
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    // ---- Passpod portal: apply1, apply2, sync, authcode ----

    private String portal(Map<String, String> req, String base)
    {
        String cmd = req.getOrDefault("cmd", "");
        String tsn = req.getOrDefault("tsn", "");
        if (cmd.equals("apply1"))
        {
            String rid = hex(bytes(8));
            captchas.put(rid, digits(4));
            return "{\"ret\":\"0\",\"rid\":\"" + rid + "\",\"vig\":\"" + base + "/api/captcha?rid=" + rid + "\"}";
        }
        if (cmd.equals("apply2"))
        {
            String code = captchas.get(req.getOrDefault("rid", ""));
            if (code == null || !code.equals(req.get("vfy")))
                return "{\"ret\":\"1\"}";
            captchas.remove(req.get("rid"));
            String serial = digits(12);
            byte[] seed = bytes(32);
            String key = hex(bytes(16));
            tokenSeeds.put(serial, seed);
            accessKeys.put(serial, key);
            return "{\"ret\":\"0\",\"tsn\":\"" + serial + "\",\"tdt\":\"" + encryptSeed(seed) + "\",\"key\":\"" + key
                    + "\",\"stm\":" + System.currentTimeMillis() + ",\"aul\":\"" + base + "/api/portal.do\"}";
        }
        if (cmd.equals("sync") || cmd.equals("authcode"))
        {
            if (!tokenSeeds.containsKey(tsn))
                return "{\"ret\":\"2\"}";
            if (!accessKeys.get(tsn).equals(req.get("key")))
                return "{\"ret\":\"3\"}";
            if (cmd.equals("sync"))
                return "{\"ret\":\"0\",\"stm\":" + System.currentTimeMillis() + ",\"aul\":\"" + base + "/api/portal.do\"}";
            if (!authCodesGiven.add(tsn))
                return "{\"ret\":\"4\"}";
            return "{\"ret\":\"0\",\"ath\":\"" + digits(16) + "\"}";
        }
        return "{\"ret\":\"9\"}";
    }

    /** "0" when password is the Passpod code of sn's seed for this minute (or the one just ended). */
    private String activate(Map<String, String> q)
    {
        byte[] seed = tokenSeeds.get(q.getOrDefault("sn", ""));
        String password = q.getOrDefault("password", "");
        long minute = System.currentTimeMillis() / 60000L;
        if (seed != null && !q.getOrDefault("accessKey", "").isEmpty()
                && (password.equals(passpodCode(seed, minute)) || password.equals(passpodCode(seed, minute - 1))))
            return "0";
        return "1";
    }

    /** The Passpod code: SM3(SM3(seed padded to 32 || minute right-aligned in 32)), first 4 bytes mod 10^8. */
    static String passpodCode(byte[] seed, long minute)
    {
        byte[] bt = new byte[32];
        System.arraycopy(seed, 0, bt, 0, Math.min(32, seed.length));
        byte[] bos = new byte[32];
        ByteBuffer.wrap(bos, 24, 8).putLong(minute);
        SM3Digest sm3 = new SM3Digest();
        byte[] out = new byte[32];
        sm3.update(bt, 0, 32);
        sm3.update(bos, 0, 32);
        sm3.doFinal(out, 0);
        sm3.update(out, 0, 32);
        sm3.doFinal(out, 0);
        long v = ((out[0] & 0xFFL) << 24) | ((out[1] & 0xFFL) << 16) | ((out[2] & 0xFFL) << 8) | (out[3] & 0xFFL);
        return String.format("%08d", v % 100000000L);
    }

    /** hex(IV || SM4-CBC(seed)) under the app's all-zero 128-bit key. */
    private String encryptSeed(byte[] seed)
    {
        SM4Engine sm4 = new SM4Engine();
        sm4.init(true, new KeyParameter(new byte[16]));
        byte[] out = new byte[16 + seed.length];
        System.arraycopy(bytes(16), 0, out, 0, 16);
        for (int off = 0; off < seed.length; off += 16)
        {
            byte[] block = new byte[16];
            for (int i = 0; i < 16; i++)
                block[i] = (byte) (seed[off + i] ^ out[off + i]);
            sm4.processBlock(block, 0, out, off + 16);
        }
        return hex(out);
    }

    // ---- token service: optype c binds (a new seed), optype e unsubscribes ----

    private String tokenService(Map<String, String> q)
    {
        String op = q.getOrDefault("optype", "");
        String msisdn = q.getOrDefault("msisdn", "");
        String appId = q.getOrDefault("appid", "");
        boolean ok = !msisdn.isEmpty() && !appId.isEmpty();
        String seed = "";
        if (op.equals("c"))
        {
            String mode = q.getOrDefault("clientmode", "");
            String data = q.getOrDefault("data", "");
            ok = ok && data.startsWith(mode) && data.substring(mode.length()).matches("([0-9A-Fa-f]{16})+");
            if (ok)
            {
                seed = seeds.computeIfAbsent(msisdn + "|" + appId, k -> hex(bytes(16)));
                addMessage(appId, "开通成功", "令牌" + appId + "已与序列号" + msisdn + "绑定开通。");
            }
        }
        else if (op.equals("e"))
        {
            if (ok)
            {
                seeds.remove(msisdn + "|" + appId);
                paid.remove(appId);
                paid.remove(appId + "|" + msisdn);
                addMessage(appId, "退订成功", "令牌" + appId + "的动态口令服务已退订。");
            }
        }
        else
            ok = false;
        String r = ok ? "0" : "1";
        return xml("1.0", op, r, msisdn, appId, msisdn, "", now(), seed, r);
    }

    // ---- catalog: GetAppList, the Add page of token links ----

    private String appList()
    {
        StringBuilder items = new StringBuilder();
        for (String[] a : CATALOG)
            items.append("<item appid=\"").append(a[0]).append("\" name=\"").append(a[1]).append("\" otplen=\"").append(a[4])
                    .append("\" otptype=\"").append(a[2]).append("\" picurl=\"/appIcon/").append(a[0].toLowerCase())
                    .append(".png\" keytype=\"").append(a[3]).append("\" seedtype=\"").append(a[7]).append("\" counter=\"0\"/>");
        CRC32 crc = new CRC32();
        crc.update(items.toString().getBytes(StandardCharsets.UTF_8));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><result name=\"" + Long.toHexString(crc.getValue()) + "\">" + items + "</result>";
    }

    /** The Add page: a link to each catalogue token's page; with appid, that page, titled with the token's name, holds its add link. */
    private String addPage(String base, String appId)
    {
        String title = "添加令牌", body = appLinks(base);
        for (String[] a : CATALOG)
            if (a[0].equals(appId))
            {
                title = a[1];
                body = new StringBuilder("<a href=\"").append(base).append("/sotpcms/Add?seedType=").append(a[7]).append("&appid=").append(a[0])
                        .append("&appicon=").append(a[0].toLowerCase()).append(".png&otptype=").append(a[2]).append("&appfee=").append(a[5])
                        .append("&keytype=").append(a[3]).append("&otplen=").append(a[4]).append("&seedtype=").append(a[7])
                        .append("&feecode=").append(a[8]).append("&appmode=").append(a[6]).append("\">").append(a[1]).append("</a>").toString();
            }
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private String appLinks(String base)
    {
        StringBuilder sb = new StringBuilder("<ul>");
        for (String[] a : CATALOG)
        {
            String icon = a[0].toLowerCase() + ".png";
            sb.append("<li><img src=\"").append(base).append("/sotpcms/appIcon/").append(icon).append("\"/><a href=\"")
                    .append(base).append("/sotpcms/Add?appid=").append(a[0]).append("\">").append(a[1]).append("</a></li>");
        }
        return sb.append("</ul>").toString();
    }

    private void addMessage(String appId, String title, String text)
    {
        messages.computeIfAbsent(appId, k -> new ArrayList<String[]>())
                .add(new String[]{appId + title + " " + now().substring(0, 19), text});
    }

    /** An update package: a zip naming the product and its latest published version. */
    private byte[] apk(String name) throws IOException
    {
        String product = name.contains("_") ? name.substring(0, name.indexOf('_')) : name;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(0L); // the same package gives the same bytes, whenever it is fetched
            zip.putNextEntry(entry);
            zip.write(("product=" + product + "\nversion=" + versions.getOrDefault(product, "") + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---- images, drawn with seven-segment digits so no font is needed ----

    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private BufferedImage digitsImage(String digits, int w, boolean noise)
    {
        int h = w * 2, pad = w / 2;
        BufferedImage img = new BufferedImage(Math.max(1, digits.length()) * (w + pad) + pad, h + 2 * pad, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF0F0E0));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(noise ? new Color(0x203080) : new Color(digits.hashCode() & 0x7F7F7F));
        for (int i = 0; i < digits.length(); i++)
        {
            int x = pad + i * (w + pad), y = pad + (noise ? random.nextInt(pad / 2 + 1) - pad / 4 : 0), t = Math.max(2, w / 6);
            int s = SEGMENTS[digits.charAt(i) - '0'];
            if ((s & 1) != 0) g.fillRect(x + t, y, w - 2 * t, t);
            if ((s & 2) != 0) g.fillRect(x + w - t, y + t, t, h / 2 - t);
            if ((s & 4) != 0) g.fillRect(x + w - t, y + h / 2, t, h / 2 - t);
            if ((s & 8) != 0) g.fillRect(x + t, y + h - t, w - 2 * t, t);
            if ((s & 16) != 0) g.fillRect(x, y + h / 2, t, h / 2 - t);
            if ((s & 32) != 0) g.fillRect(x, y + t, t, h / 2 - t);
            if ((s & 64) != 0) g.fillRect(x + t, y + h / 2 - t / 2, w - 2 * t, t);
        }
        for (int i = 0; noise && i < 6; i++)
        {
            g.setColor(new Color(random.nextInt(0xFFFFFF)));
            g.drawLine(random.nextInt(img.getWidth()), random.nextInt(img.getHeight()), random.nextInt(img.getWidth()), random.nextInt(img.getHeight()));
        }
        g.dispose();
        return img;
    }

    /** A 320x480 splash picture shaded from the picture name. */
    private BufferedImage splash(String name)
    {
        BufferedImage img = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = new Color(name.hashCode() & 0xFFFFFF);
        for (int y = 0; y < 480; y++)
        {
            g.setColor(new Color(c.getRed() * y / 480, c.getGreen() * y / 480, c.getBlue() * y / 480));
            g.drawLine(0, y, 319, y);
        }
        g.dispose();
        return img;
    }

    private static byte[] png(BufferedImage img) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- helpers ----

    /** The flat reply the app's ResponseParser reads: the root's ten children in this order. */
    static String xml(String version, String optype, String result, String sn, String appid, String msisdn,
                      String iccid, String time, String seed, String status)
    {
        String[] names = {"version", "optype", "result", "sn", "appid", "msisdn", "iccid", "time", "seed", "status"};
        String[] values = {version, optype, result, sn, appid, msisdn, iccid, time, seed, status};
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response>");
        for (int i = 0; i < names.length; i++)
            sb.append('<').append(names[i]).append('>').append(esc(values[i])).append("</").append(names[i]).append('>');
        return sb.append("</response>").toString();
    }

    /** Server time as the app reads it: "yyyy-MM-dd HH:mm:ss.SSSSSS" (26 characters). */
    private static String now()
    {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSSSSS"));
    }

    private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    /** The flat JSON object HttpApi posts. */
    private static Map<String, String> json(String body)
    {
        Map<String, String> map = new HashMap<String, String>();
        Matcher m = PAIR.matcher(body);
        while (m.find())
            map.put(m.group(1), m.group(2) != null ? m.group(2).replace("\\/", "/").replace("\\\"", "\"") : m.group(3));
        return map;
    }

    private static Map<String, String> query(String raw)
    {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null)
            for (String pair : raw.split("&"))
            {
                int i = pair.indexOf('=');
                if (i > 0)
                    map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, Object body) throws IOException
    {
        byte[] data = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        ex.getResponseBody().write(data);
        ex.close();
    }

    private static String esc(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String enc(String s)
    {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private byte[] bytes(int n)
    {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private String digits(int n)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++)
            sb.append(random.nextInt(10));
        return sb.toString();
    }

    private static String hex(byte[] b)
    {
        StringBuilder sb = new StringBuilder();
        for (byte x : b)
            sb.append(String.format("%02X", x));
        return sb.toString();
    }
}
