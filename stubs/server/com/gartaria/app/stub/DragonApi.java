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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for api.dragonlongzhu.cn, all paths but the music ones (data: stubs/data/dragon.json):
 * - the image templates (/api/tu_*.php, /api/shouxie/..., /api/emote_*.php, /api/wsmx.php, tu_qingshu ...): a PNG
 *   drawn with java.awt from the caption and the text given in the template's parameters (the text is also kept in
 *   the PNG's iTXt "Text" entry); a missing parameter gives {"code":400,..} instead;
 * - /api/tu_yitu.php: a random generated picture;
 * - /api/sp_jx/tuji.php?url=..: a share link of a known host gives {"code":200,"data":{"cover","images":[..]}} (the
 *   pictures named after the link's id, served here); any other link {"code":201,..};
 * - /api/manzhan_sou.php?msg=..: the conventions whose city or name contains the keyword;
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
        if (path.equals("/api/manzhan_sou.php")) return json(conventions(q.optString("msg").trim(), data.getJSONArray("conventions")));
        if (path.equals("/api/tu_yitu.php")) {
            Random random = new Random();
            return png(picture(360, 480, Color.HSBtoRGB(random.nextFloat(), 0.5f, 0.9f), "yitu #" + random.nextInt(10000), List.of()), null);
        }
        if (path.matches("(?i).*\\.(png|jpe?g|webp|gif)$")) {
            String name = path.substring(path.lastIndexOf('/') + 1);
            return png(picture(320, 320, Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f), name, List.of()), null);
        }
        JSONObject template = data.getJSONObject("templates").optJSONObject(path);
        if (template == null) return new Object[] {404, new JSONObject().put("code", 404).put("msg", "接口不存在").toString(), null};
        JSONArray params = template.getJSONArray("params");
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < params.length(); i++) {
            String value = q.optString(params.getString(i)).trim();
            if (value.isEmpty()) {
                return json(new JSONObject().put("code", 400).put("msg", "缺少参数 " + params.getString(i)));
            }
            lines.add(value);
        }
        String caption = template.getString("caption");
        BufferedImage img = picture(480, 360, Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.25f, 0.98f), caption, lines);
        return png(img, caption + ": " + String.join(" / ", lines));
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

    private static JSONObject conventions(String keyword, JSONArray all) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length() && !keyword.isEmpty(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.getString("city").contains(keyword) || c.getString("name").contains(keyword)) {
                JSONObject out = new JSONObject(c.toString());
                out.remove("city");
                found.put(out);
            }
        }
        if (found.length() == 0) return new JSONObject().put("code", 201).put("msg", "未找到相关漫展");
        return new JSONObject().put("code", 200).put("msg", "ok").put("data", found);
    }

    /** A picture of that colour with the title and the lines drawn on it. */
    private static BufferedImage picture(int w, int h, int rgb, String title, List<String> lines) {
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
            g.setFont(new Font(Font.SERIF, Font.PLAIN, 22));
            int y = 96;
            for (String line : lines) {
                for (String part : line.split("\n")) {
                    g.drawString(part, 32, y);
                    y += 32;
                }
            }
        } catch (Throwable noFonts) {
            // a JVM without fonts still gives the picture (the text stays in the PNG's iTXt entry)
        }
        g.dispose();
        return img;
    }

    /** The picture as PNG, with the text (if any) in an iTXt entry "Text". */
    private static Object[] png(BufferedImage img, String text) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
        IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
        if (text != null) {
            IIOMetadataNode entry = new IIOMetadataNode("iTXtEntry");
            entry.setAttribute("keyword", "Text");
            entry.setAttribute("compressionFlag", "FALSE");
            entry.setAttribute("compressionMethod", "0");
            entry.setAttribute("languageTag", "");
            entry.setAttribute("translatedKeyword", "");
            entry.setAttribute("text", text);
            IIOMetadataNode itxt = new IIOMetadataNode("iTXt");
            itxt.appendChild(entry);
            IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
            root.appendChild(itxt);
            meta.mergeTree("javax_imageio_png_1.0", root);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.write(new IIOImage(img, null, meta));
        } finally {
            writer.dispose();
        }
        return new Object[] {200, out.toByteArray(), "image/png"};
    }

    private static Object[] json(JSONObject body) {
        return new Object[] {200, body.toString(), null};
    }
}
