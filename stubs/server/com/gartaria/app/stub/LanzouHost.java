/*
 * Serves Lanzou folder, share and download replies from lanzou.json, which is read again on every
 * call. The folder page's script carries the fid, uid, t and k that filemoreajax.php checks before
 * it lists 50 files a page. A share page frames /fn, whose script posts the file's num and sign to
 * ajaxm.php, and the reply names the develope.lanzoug.com link. That host checks the id.sign token
 * and then builds the file's bytes on request: an MPKG package, or a small zip for an apk.
 */
package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for Lanzou cloud (www.lanzoui.com; pan.example serves the app update's share the same way) and its file host
 * develope.lanzoug.com, with the folders and files of stubs/data/lanzou.json:
 * - GET /{folder}: the folder page, whose script function file() carries the form values of the folder API
 *   (url, lx, fid, uid, rep, t and k as variable names, up, vip, webfoldersign);
 * - POST /filemoreajax.php?file={fid}: the folder's files, 50 per page ("zt" 1, "text"), "zt" 2 past the last page;
 *   a form whose fid, uid, t or k don't match the folder is refused;
 * - GET /{file} or /s/{file}: the share page with its download iframe /fn?{file}, whose script posts to
 *   /ajaxm.php?file={num} with the file's sign; the reply names the direct link on develope.lanzoug.com;
 * - GET develope.lanzoug.com/file/?{file}.{sign}: the file itself: an .mpkg package (project.json, scene.json and an
 *   RGBA .tex, in the MPKG layout) or a small .apk (zip), built on request.
 */
final class LanzouHost {
    private static final String FILE_HOST = "https://develope.lanzoug.com";
    private static final int PAGE_SIZE = 50;

    private LanzouHost() {
    }

    /** Returns {status, body, content type}. */
    static Object[] handle(String host, String method, String path, String query, String body) throws JSONException, IOException {
        JSONObject data = new JSONObject(Files.readString(Path.of(System.getProperty("stub.root", "stubs"), "data", "lanzou.json")));
        JSONObject folders = data.getJSONObject("folders");
        JSONObject files = data.getJSONObject("files");
        if (host.equals("develope.lanzoug.com")) {
            String token = String.valueOf(query);
            String id = token.substring(0, Math.max(0, token.lastIndexOf('.')));
            JSONObject file = files.optJSONObject(id);
            if (!path.equals("/file/") || file == null || !token.equals(id + "." + sign(id))) {
                return html(404, "<html><body>文件取消分享了</body></html>");
            }
            return new Object[] {200, fileBytes(id, file), "application/octet-stream"};
        }
        if (method.equals("POST") && path.equals("/filemoreajax.php")) {
            Map<String, String> form = StubServer.form(body);
            String folderId = null;
            for (String id : folders.keySet()) {
                if (String.valueOf(folders.getJSONObject(id).getInt("fid")).equals(param(query, "file"))) folderId = id;
            }
            JSONObject folder = folderId == null ? null : folders.getJSONObject(folderId);
            if (folder == null || !String.valueOf(folder.getInt("fid")).equals(form.get("fid")) || !folder.getString("uid").equals(form.get("uid"))
                    || !folder.getString("t").equals(form.get("t")) || !folder.getString("k").equals(form.get("k"))) {
                return json(new JSONObject().put("zt", 4).put("info", "请刷新，重试").put("text", new JSONArray()));
            }
            int pg = Math.max(1, parseInt(form.get("pg")));
            JSONArray ids = folder.getJSONArray("files");
            JSONArray text = new JSONArray();
            for (int i = (pg - 1) * PAGE_SIZE; i < Math.min(ids.length(), pg * PAGE_SIZE); i++) {
                JSONObject file = files.getJSONObject(ids.getString(i));
                text.put(new JSONObject().put("icon", "zip").put("t", 0).put("id", ids.getString(i))
                        .put("name_all", file.getString("name_all")).put("size", file.getString("size"))
                        .put("time", file.getString("time")).put("duan", "i" + file.getInt("num")).put("p_ico", 0));
            }
            if (text.length() == 0) return json(new JSONObject().put("zt", 2).put("info", "没有了").put("text", text));
            return json(new JSONObject().put("zt", 1).put("info", "sucess").put("text", text));
        }
        if (method.equals("POST") && path.equals("/ajaxm.php")) {
            Map<String, String> form = StubServer.form(body);
            for (String id : files.keySet()) {
                if (String.valueOf(files.getJSONObject(id).getInt("num")).equals(param(query, "file"))) {
                    if (!"downprocess".equals(form.get("action")) || !sign(id).equals(form.get("sign"))) {
                        return json(new JSONObject().put("zt", 0).put("inf", "已超时，请刷新"));
                    }
                    return json(new JSONObject().put("zt", 1).put("dom", FILE_HOST).put("url", "?" + id + "." + sign(id)).put("inf", 0));
                }
            }
            return json(new JSONObject().put("zt", 0).put("inf", "文件不存在"));
        }
        if (!method.equals("GET")) return html(405, "<html><body>405</body></html>");
        if (path.equals("/fn")) {
            String id = String.valueOf(query);
            JSONObject file = files.optJSONObject(id);
            if (file == null) return html(404, "<html><body>文件取消分享了</body></html>");
            return html(200, "<html><head><title>" + file.getString("name_all") + "</title></head><body>\n<script type=\"text/javascript\">\n"
                    + "var ajaxdata = '?ctdf';\nvar wp_sign = '" + sign(id) + "';\nvar ajaxup = '';\n"
                    + "function down_p(){\n\t$.ajax({\n\t\ttype : 'post',\n\t\turl : '/ajaxm.php?file=" + file.getInt("num") + "',\n"
                    + "\t\tdata : { 'action':'downprocess','signs':ajaxdata,'sign':wp_sign,'websign':'','websignkey':'kW7w','ves':1 },\n"
                    + "\t\tdataType : 'json',\n\t\tsuccess:function(msg){ location.href = msg.dom + '/file/' + msg.url; }\n\t});\n}\n"
                    + "</script>\n</body></html>");
        }
        String id = path.replaceFirst("^/(s/)?", "");
        JSONObject folder = folders.optJSONObject(id);
        if (folder != null) {
            return html(200, "<html><head><title>" + folder.getString("name") + "</title></head><body>\n<script type=\"text/javascript\">\n"
                    + "var pgs;\nvar ib8d3 = '" + folder.getString("t") + "';\nvar _h3k2 = '" + folder.getString("k") + "';\npgs = 1;\n"
                    + "function file(){\n\t$.ajax({\n\t\ttype : 'post',\n\t\turl : '/filemoreajax.php?file=" + folder.getInt("fid") + "',\n"
                    + "\t\tdata : { \n\t\t\t'lx':2,\n\t\t\t'fid':" + folder.getInt("fid") + ",\n\t\t\t'uid':'" + folder.getString("uid") + "',\n"
                    + "\t\t\t'pg':pgs,\n\t\t\t'rep':'0',\n\t\t\t't':ib8d3,\n\t\t\t'k':_h3k2,\n\t\t\t'up':1,\n\t\t\t'vip':'0',\n"
                    + "\t\t\t'webfoldersign':'',\n\t\t},\n\t\tdataType : 'json',\n\t\tsuccess:function(msg){ more(msg); }\n\t});\n}\n"
                    + "</script>\n</body></html>");
        }
        JSONObject file = files.optJSONObject(id);
        if (file != null) {
            return html(200, "<html><head><title>" + file.getString("name_all") + " - 蓝奏云</title></head><body>\n"
                    + "<div class=\"n_box\"><div class=\"d\">" + file.getString("name_all") + "</div><div class=\"d2\">文件大小："
                    + file.getString("size") + "</div></div>\n<iframe class=\"ifr2\" name=\"1\" src=\"/fn?" + id
                    + "\" frameborder=\"0\" scrolling=\"no\"></iframe>\n</body></html>");
        }
        return html(404, "<html><body>文件取消分享了</body></html>");
    }

    private static String sign(String id) {
        return Integer.toHexString(("lanzou-sign:" + id).hashCode() & 0x7fffffff);
    }

    /** The file's bytes: an MPKG package holding an RGBA .tex in the file's colour, or a small zip for an .apk. */
    private static byte[] fileBytes(String id, JSONObject file) throws JSONException, IOException {
        String name = file.getString("name_all").replaceFirst("\\.[^.]*$", "");
        if (file.getString("kind").equals("apk")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("<manifest package=\"com.example." + id.replaceAll("\\W", "") + "\"/>").getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        }
        Map<String, byte[]> entries = new LinkedHashMap<>();
        entries.put("project.json", new JSONObject().put("title", name).put("type", "scene").put("file", "scene.json")
                .toString().getBytes(StandardCharsets.UTF_8));
        entries.put("scene.json", new JSONObject().put("objects", new JSONArray().put(new JSONObject().put("image", "materials/cover.json")))
                .toString().getBytes(StandardCharsets.UTF_8));
        entries.put("materials/cover.tex", TexConverter.rgbaTex(16, 16, (int) Long.parseLong(file.getString("color"), 16)));
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        header.write(le(8));
        header.write("PKGM0019".getBytes(StandardCharsets.US_ASCII));
        header.write(le(entries.size()));
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] entryName = e.getKey().getBytes(StandardCharsets.UTF_8);
            header.write(le(entryName.length));
            header.write(entryName);
            header.write(le(content.size()));
            header.write(le(e.getValue().length));
            content.write(e.getValue());
        }
        content.writeTo(header);
        return header.toByteArray();
    }

    private static byte[] le(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    private static String param(String query, String name) {
        return StubServer.form(query).getOrDefault(name, "");
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object[] html(int status, String page) {
        return new Object[] {status, page, "text/html; charset=utf-8"};
    }

    private static Object[] json(JSONObject reply) {
        return new Object[] {200, reply.toString(), "application/json; charset=utf-8"};
    }
}
