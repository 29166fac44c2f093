package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for api.dragonlongzhu.cn, all paths but the music ones (data: stubs/data/dragon.json):
 * - /api/tu_yitu.php: a random generated picture;
 * - /api/sp_jx/tuji.php?url=..: a share link of a known host gives {"code":200,"data":{"cover","images":[..]}} (the
 *   pictures named after the link's id, served here); any other link {"code":201,..};
 * - any image path: a generated picture showing its file name.
 */
final class DragonApi {
    private static final Pattern LINK_ID = Pattern.compile("https?://([^/\\s?#]+)(?:/[^\\s?#]*)?/([A-Za-z0-9_-]+)/?(?:[?#]\\S*)?$");

    private DragonApi() {
    }

    /** Returns {status, body, content type}. */
    static Object[] handle(String path, String query) throws JSONException, IOException {
        JSONObject q = new JSONObject(StubServer.form(query));
        JSONObject data = new JSONObject(Files.readString(Path.of(System.getProperty("stub.root", "stubs"), "data", "dragon.json")));
        if (path.equals("/api/sp_jx/tuji.php")) return json(tuji(q.optString("url"), data.getJSONArray("tujiHosts")));
        if (path.equals("/api/tu_yitu.php")) {
            Random random = new Random();
            return png(picture(360, 480, Color.HSBtoRGB(random.nextFloat(), 0.5f, 0.9f), "yitu #" + random.nextInt(10000)));
        }
        if (path.matches("(?i).*\\.(png|jpe?g|webp|gif)$")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            return png(picture(320, 320, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f), name));
        }
        return new Object[] {404, new JSONObject().put("code", 404).put("msg", "接口不存在").toString(), null};
    }

    private static JSONObject tuji(String url, JSONArray hosts) throws JSONException {
        Matcher m = LINK_ID.matcher(url.trim());
        String host = m.matches() ? m.group(1).toLowerCase(Locale.ROOT) : "";
        boolean known = false;
        for (int i = 0; i < hosts.length(); i++) {
            known |= host.equals(hosts.getString(i)) || host.endsWith("." + hosts.getString(i));
        }
        if (!known) return new JSONObject().put("code", 201).put("msg", "暂不支持该链接");
        String id = m.group(2);
        String base = "https://api.dragonlongzhu.cn/api/sp_jx/img/" + id;
        JSONArray images = new JSONArray();
        int count = 2 + Math.floorMod(id.hashCode(), 4);
        for (int i = 1; i <= count; i++) images.put(base + "_" + i + ".jpg");
        JSONObject set = new JSONObject().put("title", "图集 " + id).put("author", host).put("cover", base + "_cover.jpg")
                .put("images", images);
        return new JSONObject().put("code", 200).put("msg", "解析成功").put("data", set);
    }

    /** A picture of that colour with the title drawn on it. */
    private static BufferedImage picture(int w, int h, int rgb, String title) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0x80, 0x30, 0x50));
        g.drawRect(8, 8, w - 17, h - 17);
        try {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 24));
            g.drawString(title, 24, 48);
        } catch (Throwable noFonts) {
            // a JVM without fonts still gives the picture
        }
        g.dispose();
        return img;
    }

    /** The picture as PNG. */
    private static Object[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Object[] {200, out.toByteArray(), "image/png"};
    }

    private static Object[] json(JSONObject body) {
        return new Object[] {200, body.toString(), null};
    }
}
