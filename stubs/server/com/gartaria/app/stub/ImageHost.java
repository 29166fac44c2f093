package com.gartaria.app.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the image hosts the app uploads to (image/imga.hotkp.cn for avatars, image/imga.upload.example for
 * resource-post pictures): POST /api.php with a multipart "file" part keeps the picture and answers
 * {"code":0,"downurl":..,"viewurl":..}, a file that is not a PNG, JPEG, GIF or WebP is refused (code 1); GET of the
 * returned URL gives the stored bytes back. Pictures live in a JVM-wide map in the system properties (the server runs
 * outside the Robolectric sandboxes, the tests inside).
 */
final class ImageHost {
    private ImageHost() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, byte[]> stored() {
        synchronized (System.class) {
            return (Map<String, byte[]>) System.getProperties().computeIfAbsent("stub.images", k -> new ConcurrentHashMap<String, byte[]>());
        }
    }

    static Object[] handle(String host, String method, String path, String contentType, byte[] body) throws JSONException {
        if (method.equals("GET") && stored().containsKey(host + path)) return new Object[] {200, stored().get(host + path)};
        if (!method.equals("POST") || !path.equals("/api.php")) return new Object[] {404, "{\"code\":404,\"msg\":\"not found\"}"};
        byte[] file = filePart(contentType, body);
        String ext = file == null ? null : imageType(file);
        if (ext == null) return new Object[] {200, new JSONObject().put("code", 1).put("msg", "请上传图片文件").toString()};
        String stored = "/uploads/" + (stored().size() + 1) + "." + ext;
        stored().put(host + stored, file);
        String url = "http://" + host + stored;
        return new Object[] {200, new JSONObject().put("code", 0).put("msg", "上传成功").put("downurl", url)
                .put("viewurl", url).toString()};
    }

    /** The bytes of the multipart part named "file", or null. */
    private static byte[] filePart(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) return null;
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte, so indexes are byte offsets
        for (int start = text.indexOf(boundary); start >= 0; ) {
            int next = text.indexOf(boundary, start + boundary.length());
            if (next < 0) break;
            String part = text.substring(start + boundary.length(), next);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"file\"")) {
                String content = part.substring(headerEnd + 4, part.length() - 2); // the CRLF before the boundary
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
            start = next;
        }
        return null;
    }

    private static String imageType(byte[] b) {
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "jpg";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
        if (b.length > 12 && b[0] == 'R' && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "webp";
        return null;
    }
}
