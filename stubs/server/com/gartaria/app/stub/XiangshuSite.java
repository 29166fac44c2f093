/*
 * Every request rereads the JSON file. Routing checks the host prefix first, so a wap path asked
 * of the www host, or the reverse, falls through to the 404 pair. A book URL counts only when its
 * first number equals the book id divided by 1000 in integer arithmetic. For example, book 12345
 * is served at /12/12345/, while /1/12345/ is not found. Sort pages count a category's matching
 * books two to a page, and any matching book past the requested page adds the 下页 link. A search
 * with a blank key or no hits prints a single not-found line in place of result blocks.
 */
package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the Xiangshu novel site (wap.xbiqugu.la and www.xbiqugu.la, the app's XiangshuNovelApi), over
 * stubs/data/xiangshu.json, answering HTML pages in the shape the app's parsers read. wap: /sort/ (category links),
 * /wapsort/{category}_{page}/ (PAGE_SIZE book lines a page and a next-page link while more follow), POST
 * /modules/article/waps.php (searchkey: result blocks of the books whose title or author contains it). www:
 * /{id/1000}/{id}/ (a book's chapter list) and /{id/1000}/{id}/{chapter}.html (a chapter's text, with the site's
 * footer lines). Covers (/files/article/image/...jpg) are left to StubServer's generated pictures.
 */
final class XiangshuSite {
    private static final int PAGE_SIZE = 2;
    private static final Pattern SORT_PAGE = Pattern.compile("/wapsort/(\\d+)_(\\d+)/");
    private static final Pattern BOOK = Pattern.compile("/(\\d+)/(\\d+)/(?:(\\d+)\\.html)?");

    private XiangshuSite() {
    }

    static Object[] handle(String host, String method, String path, String body) throws IOException, JSONException {
        JSONObject all = new JSONObject(Files.readString(Path.of(System.getProperty("stub.root", "stubs"), "data",
                "xiangshu.json"), StandardCharsets.UTF_8));
        JSONArray categories = all.getJSONArray("categories");
        JSONArray books = all.getJSONArray("books");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>香书小说</title></head><body>\n");
        Matcher m;
        if (host.startsWith("wap.") && path.equals("/sort/")) {
            html.append("<div class=\"nav\"><a href=\"/\">首页</a>");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject c = categories.getJSONObject(i);
                html.append("<a href=\"/wapsort/").append(c.getString("id")).append("_1/\">").append(c.getString("name")).append("</a>");
            }
            html.append("</div>\n");
        } else if (host.startsWith("wap.") && (m = SORT_PAGE.matcher(path)).matches()) {
            String name = categoryName(categories, m.group(1));
            if (name == null) return notFound();
            int page = Integer.parseInt(m.group(2));
            int seen = 0;
            boolean more = false;
            for (int i = 0; i < books.length(); i++) {
                JSONObject b = books.getJSONObject(i);
                if (!b.getString("category").equals(m.group(1))) continue;
                int onPage = seen++ / PAGE_SIZE + 1;
                if (onPage > page) more = true;
                if (onPage != page) continue;
                html.append("<p class=\"line\">[").append(name).append("]<a href=\"/wapbook/").append(b.getString("id"))
                        .append(".html\">").append(b.getString("title")).append("</a>/").append(b.getString("author")).append("</p>\n");
            }
            if (more) html.append("<a href=\"/wapsort/").append(m.group(1)).append('_').append(page + 1).append("/\">下页</a>\n");
        } else if (host.startsWith("wap.") && path.equals("/modules/article/waps.php") && method.equals("POST")) {
            String key = StubServer.form(body).getOrDefault("searchkey", "").trim();
            int found = 0;
            for (int i = 0; i < books.length() && !key.isEmpty(); i++) {
                JSONObject b = books.getJSONObject(i);
                if (!b.getString("title").contains(key) && !b.getString("author").contains(key)) continue;
                found++;
                String id = b.getString("id");
                html.append("<div class=\"block\"><div class=\"block_img\"><a href=\"/wapbook/").append(id).append(".html\">")
                        .append("<img src=\"/files/article/image/").append(Integer.parseInt(id) / 1000).append('/').append(id)
                        .append('/').append(id).append("s.jpg\" alt=\"").append(b.getString("title")).append("\"></a></div>")
                        .append("<div class=\"block_txt\"><p><a href=\"/wapbook/").append(id).append(".html\"><h2>")
                        .append(b.getString("title")).append("</h2></a></p><p>作者：").append(b.getString("author"))
                        .append("</p><p>分类：").append(categoryName(categories, b.getString("category"))).append("</p></div>")
                        .append("<div style=\"clear:both\"></div></div>\n");
            }
            if (found == 0) html.append("<p>没有找到与“").append(key).append("”相关的小说</p>\n");
        } else if (host.startsWith("www.") && (m = BOOK.matcher(path)).matches()) {
            JSONObject b = book(books, m.group(2));
            if (b == null || Integer.parseInt(m.group(1)) != Integer.parseInt(b.getString("id")) / 1000) return notFound();
            String base = "/" + m.group(1) + "/" + m.group(2) + "/";
            JSONArray chapters = b.getJSONArray("chapters");
            if (m.group(3) == null) {
                html.append("<div id=\"info\"><h1>").append(b.getString("title")).append("</h1><p>作者：")
                        .append(b.getString("author")).append("</p></div>\n<div id=\"list\"><dl>\n");
                for (int i = 0; i < chapters.length(); i++) {
                    JSONObject c = chapters.getJSONObject(i);
                    html.append("<dd><a href=\"").append(base).append(c.getString("id")).append(".html\">")
                            .append(c.getString("title")).append("</a></dd>\n");
                }
                html.append("</dl></div>\n");
            } else {
                JSONObject c = null;
                for (int i = 0; i < chapters.length(); i++) {
                    if (chapters.getJSONObject(i).getString("id").equals(m.group(3))) c = chapters.getJSONObject(i);
                }
                if (c == null) return notFound();
                html.append("<div class=\"bookname\"><h1>").append(c.getString("title")).append("</h1></div>\n<div id=\"content\">");
                JSONArray text = c.getJSONArray("text");
                for (int i = 0; i < text.length(); i++) html.append("&nbsp;&nbsp;&nbsp;&nbsp;").append(text.getString(i)).append("<br /><br />");
                html.append("亲,点击进去,给个好评呗,分数越高更新越快,据说给香书小说打满分的最后都找到了漂亮的老婆哦!<br />")
                        .append("手机站全新改版升级地址：http://wap.xbiqugu.la，数据和书签与电脑站同步，无广告清新阅读！")
                        .append("<div id=\"content_tip\"><b>最新网址：www.xbiqugu.la</b></div></div>\n");
            }
        } else {
            return notFound();
        }
        return new Object[] {200, html.append("</body></html>\n").toString()};
    }

    private static Object[] notFound() {
        return new Object[] {404, "<html><body><h1>404 Not Found</h1></body></html>"};
    }

    private static String categoryName(JSONArray categories, String id) throws JSONException {
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("id").equals(id)) return categories.getJSONObject(i).getString("name");
        }
        return null;
    }

    private static JSONObject book(JSONArray books, String id) throws JSONException {
        for (int i = 0; i < books.length(); i++) {
            if (books.getJSONObject(i).getString("id").equals(id)) return books.getJSONObject(i);
        }
        return null;
    }
}
