package com.gartaria.app.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Stand-in for the backend's texture service (POST https://app-server.example/api/wallpaper-creator/tex-to-png): the
 * body is the raw bytes of a Wallpaper Engine .tex file (TEXV0005 / TEXI0001 header, a TEXB0001-0004 container, the
 * first mipmap of the first image is used). Uncompressed RGBA8888 mipmaps and embedded PNG/JPEG images are converted
 * to PNG; anything else (DXT, LZ4, a damaged file) is answered 422, which the app reads as a failed conversion. Each
 * conversion charges the logged-in caller "convertCost" coins of "wallpaperCreator" through the backend's ledger;
 * without a session or coins it is refused (401 / 402, not a PNG).
 * Routed by StubServer ahead of Backend because it needs the request's raw bytes.
 */
final class TexConverter {
    private TexConverter() {
    }

    static Object[] handle(String method, byte[] body, String authorization) throws JSONException {
        if (!"POST".equals(method)) return Backend.fail(405, "仅支持 POST");
        JSONObject user = new Backend.Call(method, "/wallpaper-creator/tex-to-png", null, null, null, authorization).user;
        if (user == null) return new Object[] {401, (String) Backend.unauthorized()[1]};
        if (body.length > 32 * 1024 * 1024) return Backend.fail(413, "文件过大");
        byte[] png = toPng(body);
        if (png == null) return Backend.fail(422, "CONVERSION_FAILED: 不支持的纹理格式");
        int cost = new JSONObject(StubStore.get("wallpaperCreator")).optInt("convertCost");
        Object[] refused = Backend.charge(user, cost, "wallpaper_creator_convert", "纹理转换");
        if (refused != null) return new Object[] {402, (String) refused[1]};
        return new Object[] {200, png};
    }

    /** The first mipmap as PNG, or null when the texture is of a kind this service does not convert. */
    static byte[] toPng(byte[] tex) {
        try {
            ByteBuffer b = ByteBuffer.wrap(tex).order(ByteOrder.LITTLE_ENDIAN);
            if (!magic(b).equals("TEXV0005") || !magic(b).equals("TEXI0001")) return null;
            int format = b.getInt();
            b.getInt(); // flags
            b.getInt(); // texture width
            b.getInt(); // texture height
            int imageWidth = b.getInt();
            int imageHeight = b.getInt();
            b.getInt(); // unknown
            String container = magic(b);
            if (!container.matches("TEXB000[1-4]")) return null;
            int version = container.charAt(7) - '0';
            if (b.getInt() < 1) return null; // image count
            if (version >= 3) b.getInt(); // free image format
            if (version == 4) b.getInt(); // is mp4
            if (b.getInt() < 1) return null; // mipmap count
            int width = b.getInt();
            int height = b.getInt();
            boolean lz4 = false;
            if (version >= 2) {
                lz4 = b.getInt() == 1;
                b.getInt(); // decompressed size
            }
            int size = b.getInt();
            if (lz4 || size < 0 || size > b.remaining()) return null;
            byte[] data = new byte[size];
            b.get(data);
            BufferedImage image;
            if (startsWith(data, new byte[] {(byte) 0x89, 'P', 'N', 'G'}) || startsWith(data, new byte[] {(byte) 0xFF, (byte) 0xD8})) {
                image = ImageIO.read(new ByteArrayInputStream(data));
                if (image == null) return null;
            } else if (format == 0 && width > 0 && height > 0 && (long) width * height * 4 == size) {
                int w = imageWidth > 0 && imageWidth <= width ? imageWidth : width;
                int h = imageHeight > 0 && imageHeight <= height ? imageHeight : height;
                image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int p = (y * width + x) * 4;
                        image.setRGB(x, y, (data[p + 3] & 0xff) << 24 | (data[p] & 0xff) << 16 | (data[p + 1] & 0xff) << 8 | (data[p + 2] & 0xff));
                    }
                }
            } else {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (BufferUnderflowException | IOException e) {
            return null;
        }
    }

    /** An 8-character magic followed by a NUL. */
    private static String magic(ByteBuffer b) {
        byte[] m = new byte[9];
        b.get(m);
        return m[8] == 0 ? new String(m, 0, 8, StandardCharsets.US_ASCII) : "";
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) if (data[i] != prefix[i]) return false;
        return true;
    }

    /** An uncompressed RGBA8888 .tex (TEXB0003, one image, one mipmap) of one colour, for the stand-ins' own packages. */
    static byte[] rgbaTex(int width, int height, int rgba) {
        ByteBuffer b = ByteBuffer.allocate(100 + width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        b.put("TEXV0005\0TEXI0001\0".getBytes(StandardCharsets.US_ASCII));
        b.putInt(0).putInt(0).putInt(width).putInt(height).putInt(width).putInt(height).putInt(0);
        b.put("TEXB0003\0".getBytes(StandardCharsets.US_ASCII)).putInt(1).putInt(-1).putInt(1);
        b.putInt(width).putInt(height).putInt(0).putInt(width * height * 4).putInt(width * height * 4);
        for (int i = 0; i < width * height; i++) b.putInt(Integer.reverseBytes(rgba));
        return java.util.Arrays.copyOf(b.array(), b.position());
    }
}
