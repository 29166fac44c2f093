package com.gartaria.app.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app calls, on this machine: a JDK HttpServer on 127.0.0.1:80 and an HttpsServer on
 * :443. stubs/hosts (-Djdk.net.hosts.file) points the app's host names here and the build's self-signed certificate
 * (tools/StubCert.java, -Djavax.net.ssl.trustStore) makes TLS trusted, so the app's URLs stay as they are.
 * Routes by the Host header (and, for a host several content APIs share, the path): the app's backend (Backend), the
 * ad service (a plain stand-in: an ad configuration that starts the ad SDK stand-ins but names no ad space, and
 * reports accepted), and one small class per outside host (README lists them); on any host a media path gets a
 * generated one-second WAV tone (players sniff it whatever the extension) and an image path a generated placeholder PNG.
 * Started once per test JVM by surefire's listener property, or by start(); the guard is a system property, because
 * Robolectric loads a separate copy of this class into every sandbox. -Dstub.ip picks another loopback address.
 */
public final class StubServer extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        start();
    }

    public static void start() {
        synchronized (System.class) {
            if (System.getProperty("stub.running") != null) return;
            try {
                String ip = System.getProperty("stub.ip", "127.0.0.1");
                HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
                HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(serverTls()));
                for (HttpServer s : List.of(http, https)) {
                    s.createContext("/", StubServer::serve);
                    s.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stub-server");
                        t.setDaemon(true);
                        return t;
                    }));
                    s.start();
                }
                System.setProperty("stub.running", ip);
            } catch (Exception e) {
                throw new IllegalStateException("stub server could not start (" + e + "). Port 80/443 taken by another"
                        + " run? Use another loopback address: -Dstub.ip=127.0.0.2 with a hosts file mapping to it.", e);
            }
        }
    }

    /** Server side TLS from the PKCS12 file that is also the JVM's trust store (SunJSSE, not Robolectric's Conscrypt). */
    private static SSLContext serverTls() throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("javax.net.ssl.trustStore")))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(ks, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(kmf.getKeyManagers(), null, null);
        // SunJSSE builds its static tables on first use through the first security provider; inside a sandbox that is
        // Conscrypt, which breaks JSSE for the whole JVM. Build them now with Conscrypt set aside.
        Provider first = Security.getProviders()[0];
        boolean conscrypt = "Conscrypt".equals(first.getName());
        if (conscrypt) Security.removeProvider(first.getName());
        try {
            tls.createSSLEngine();
        } finally {
            if (conscrypt) Security.insertProviderAt(first, 1);
        }
        return tls;
    }

    private static void serve(HttpExchange ex) throws IOException {
        try (ex) {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String method = ex.getRequestMethod();
            byte[] raw = ex.getRequestBody().readAllBytes();
            String body = new String(raw, StandardCharsets.UTF_8);
            int status;
            byte[] out;
            String type = "application/json; charset=utf-8";
            try {
                Object[] r;
                if (host.equals("app-server.example") && path.equals("/api/wallpaper-creator/tex-to-png")) {
                    r = TexConverter.handle(method, raw, ex.getRequestHeaders().getFirst("Authorization"));
                    type = r[1] instanceof byte[] ? "image/png" : type;
                } else if (host.equals("app-server.example") && path.startsWith("/api/")) {
                    r = Backend.handle(new Backend.Call(method, path.substring(4), query, ex.getRequestHeaders().getFirst("Content-Type"),
                            body, ex.getRequestHeaders().getFirst("Authorization")));
                } else if (host.equals("api.service.example")) {
                    r = adService(path, query);
                } else if (host.matches("(image|imga)\\.(hotkp\\.cn|upload\\.example)") && (path.equals("/api.php") || path.startsWith("/uploads/"))) {
                    r = ImageHost.handle(host, method, path, ex.getRequestHeaders().getFirst("Content-Type"), raw);
                    type = path.startsWith("/uploads/") ? "image/" + path.replaceFirst(".*\\.", "").replace("jpg", "jpeg") : type;
                } else if (host.equals("sdkapi.hhlqilongzhu.cn") && path.startsWith("/api/manhua_fanqie")) {
                    r = ManhuaFanqie.handle(query);
                } else if (host.equals("sdkapi.hhlqilongzhu.cn") && path.startsWith("/api/manhua_kuaikan")) {
                    r = ManhuaKuaikan.handle(query);
                    type = r[1].toString().startsWith("{") ? type : "text/plain; charset=utf-8";
                } else if (host.equals("sdkapi.hhlqilongzhu.cn") && path.startsWith("/api/manhua_dao")) {
                    r = ManhuaDao.handle(query);
                } else if (host.matches("(www|wap)\\.xbiqugu\\.la") && path.matches(".*(/|\\.html|\\.php)")) {
                    r = XiangshuSite.handle(host, method, path, body);
                    type = "text/html; charset=utf-8";
                } else if (host.matches("(www|m)\\.xtangsanshu\\.com") && path.matches(".*(/|\\.html|\\.php)")) {
                    r = TangsanSite.handle(method, path, body);
                    type = "text/html; charset=utf-8";
                } else if (host.equals("service.picasso.adesk.com") && path.startsWith("/v1/")) {
                    r = PicassoApi.handle(path, query);
                } else if (host.equals("img.hotkp.cn") && path.equals("/tex/sjst.php")) {
                    r = HotkpRandom.handle(path);
                    type = "text/plain; charset=utf-8";
                } else if (host.equals("api.dragonlongzhu.cn") && !path.matches("/api/(dg_qishuimusic|dg_qqlist_sou)\\.php")) {
                    r = DragonApi.handle(path, query);
                    type = r[2] != null ? (String) r[2] : type;
                } else if (host.equals("ads.example")) {
                    r = AdsExample.handle(method, path, body);
                    type = path.startsWith("/view/") ? "text/html; charset=utf-8" : type;
                } else if (host.equals("app-server.example") && AppPages.serves(path)) {
                    r = AppPages.handle(path);
                    type = "text/html; charset=utf-8";
                } else if (host.equals("www.lanzoui.com") || host.equals("develope.lanzoug.com") || host.equals("pan.example")) {
                    r = LanzouHost.handle(host, method, path, query, body);
                    type = (String) r[2];
                } else if (host.equals("api.apibdzy.com") && path.startsWith("/api.php/")) {
                    r = ApibdzyVod.handle(path, query);
                } else if (host.equals("sdkapi.hhlqilongzhu.cn") && DuanjuApi.owns(path)) {
                    r = DuanjuApi.handle(path, query);
                } else if (host.equals("v.lzcdn.example") && path.startsWith("/share/")) {
                    r = LzCdnShare.handle(path);
                    type = "text/html; charset=utf-8";
                } else if (host.equals("sdkapi.hhlqilongzhu.cn") && path.matches("/api/(dgMusic_|QQmusic/?$).*")
                        || host.equals("api.dragonlongzhu.cn") && path.matches("/api/dg_(qishuimusic|qqlist_sou)\\.php")) {
                    r = DgMusicApi.handle(host, path, query);
                    type = path.endsWith(".lrc") ? "text/plain; charset=utf-8" : type;
                } else if (host.equals("www.hhlqilongzhu.cn") && path.endsWith(".php")) {
                    r = LongzhuAudioApi.handle(path, query);
                } else if (host.matches("(wapi|kbangserver|nplserver|www)\\.kuwo\\.cn") && !path.matches("(?i).*\\.(mp3|jpe?g|png)$")) {
                    r = KuwoApi.handle(host, path, query);
                    type = path.startsWith("/playlist_detail/") ? "text/html; charset=utf-8" : type;
                } else if (host.equals("music.163.com") && path.startsWith("/api/")) {
                    r = NeteaseApi.handle(host, path, query);
                } else if (host.equals("api.jkyai.top")) {
                    r = JkyAiApi.handle(path, query, body);
                } else if (host.equals("api.mir6.com") && path.startsWith("/api/")) {
                    r = Mir6Api.handle(path, query);
                } else if (path.matches("(?i).*\\.(mp4|mp3|m4a|flac|wav)$")) {
                    r = new Object[] {200, toneWav(path)};
                    type = "audio/wav";
                } else if (path.matches("(?i).*\\.(png|jpe?g|webp|gif)$")) {
                    r = new Object[] {200, placeholderPng(path)};
                    type = "image/png";
                } else {
                    r = new Object[] {404, "{\"success\":false,\"message\":\"no such host or path\"}"};
                }
                status = (Integer) r[0];
                out = r[1] instanceof byte[] ? (byte[]) r[1] : r[1].toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception e) {
                status = 500;
                out = ("{\"success\":false,\"message\":\"" + e.toString().replace("\"", "'") + "\"}").getBytes(StandardCharsets.UTF_8);
            }
            System.err.println("[stub] " + method + " " + host + path + " -> " + status);
            ex.getResponseHeaders().set("Content-Type", type);
            boolean head = "HEAD".equals(method);
            ex.sendResponseHeaders(status, head ? -1 : out.length);
            if (!head) ex.getResponseBody().write(out);
        }
    }

    /** The ad service (not rebuilt): an ad configuration that starts every ad SDK but names no ad space; reports accepted. */
    /** The name=value pairs of a query string or form body, decoded, in their order; null gives none. */
    static Map<String, String> form(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    private static Object[] adService(String path, String query) throws Exception {
        if (path.equals("/api/getCache/listAdvert")) {
            String appStr = query == null ? "" : URLDecoder.decode(query.replaceFirst("^appStr=", ""), StandardCharsets.UTF_8);
            // the five ad platforms' app ids (GDT, Pangle, Kuaishou, Octopus, Meishu: the SDK stand-ins), and one
            // rewarded-video ad space: the coin guide's ad id on a GDT placement of the stand-in (which never fills)
            JSONObject sources = new JSONObject().put("source1", "stub-gdt").put("source2", "stub-pangle")
                    .put("source3", "stub-kuaishou").put("source6", "stub-octopus").put("source9", "stub-meishu");
            JSONObject rewardSpace = new JSONObject().put("advertStr", "your_yywd_ad_id")
                    .put("firstStage", new JSONObject().put("source1", "stub-gdt-reward"));
            JSONObject data = new JSONObject().put("appStr", appStr).put("appName", "酷软工坊")
                    .put("realSource", sources).put("adSpaceList", new org.json.JSONArray().put(rewardSpace));
            return new Object[] {200, new JSONObject().put("code", 200).put("msg", "ok").put("data", data).toString()};
        }
        if (path.equals("/api/callback/save")) {
            return new Object[] {200, "{\"code\":200,\"msg\":\"ok\"}"};
        }
        return new Object[] {404, "{\"code\":404,\"msg\":\"not found\"}"};
    }

    /** A small playable media file for any media path: one second of a tone (its pitch from the path) as 8 kHz WAV. */
    private static byte[] toneWav(String path) {
        int rate = 8000;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + rate * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + rate * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(rate * 2);
        double hz = 220 + (path.hashCode() & 0xff) * 2;
        for (int i = 0; i < rate; i++) b.putShort((short) (Math.sin(2 * Math.PI * hz * i / rate) * 8000));
        return b.array();
    }

    private static byte[] placeholderPng(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
