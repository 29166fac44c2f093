/*
 * Every request rereads the JSON file, so edits to it apply to the next request. Paths are tried
 * in a fixed order: root, sort page, search POST, then book or chapter. An unknown path, category,
 * book or chapter gives the 404 pair, and every answer is a two-element array of status code and
 * HTML text. Sort pages number a category's matching books from 1, two to a page. For example, the
 * fifth matching book has seen 4, so 4/2+1 puts it on page 3. Any matching book past the requested
 * page sets the next-page flag. Rows and book pages show the last entry of chapters as the latest
 * chapter.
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
 * Stand-in for the Tangsan novel site (www.xtangsanshu.com and m.xtangsanshu.com, the app's TangsanNovelApi), over
 * stubs/data/tangsan.json, answering HTML pages in the shape the app's parsers read: / (the navigation with the
 * category links), /sort/{category}_{page}/ (PAGE_SIZE book rows a page and a next-page link while more follow), POST
 * /modules/article/search.php (searchkey: rows of the books whose title or author contains it), /book/{id}/ (og
 * metadata, the latest chapter, then the chapter list under 正文卷) and /book/{id}/{chapter}.html (a chapter's text
 * with the site's footer line). Covers (/files/...jpg) are left to StubServer's generated pictures.
 */
final class TangsanSite {
    private static final int PAGE_SIZE = 2;
    private static final Pattern SORT_PAGE = Pattern.compile("/sort/(\\d+)_(\\d+)/");
    private static final Pattern BOOK = Pattern.compile("/book/(\\d+)/(?:(\\d+)\\.html)?");

    private TangsanSite() {
    }

    static Object[] handle(String method, String path, String body) throws IOException, JSONException {
        JSONObject all = new JSONObject(Files.readString(Path.of(System.getProperty("stub.root", "stubs"), "data",
                "tangsan.json"), StandardCharsets.UTF_8));
        JSONArray categories = all.getJSONArray("categories");
        JSONArray books = all.getJSONArray("books");
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
        Matcher m;
        if (path.equals("/")) {
            html.append("<title>唐三书屋</title></head><body>\n<div class=\"nav\"><ul><li><a href=\"/\">首页</a></li>");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject c = categories.getJSONObject(i);
                html.append("<li><a href=\"/sort/").append(c.getString("id")).append("_1/\">").append(c.getString("name")).append("</a></li>");
            }
            html.append("</ul></div>\n");
        } else if ((m = SORT_PAGE.matcher(path)).matches()) {
            if (categoryName(categories, m.group(1)) == null) return notFound();
            int page = Integer.parseInt(m.group(2));
            int seen = 0;
            boolean more = false;
            html.append("<title>唐三书屋</title></head><body>\n<div class=\"l\"><ul>\n");
            for (int i = 0; i < books.length(); i++) {
                JSONObject b = books.getJSONObject(i);
                if (!b.getString("category").equals(m.group(1))) continue;
                int onPage = seen++ / PAGE_SIZE + 1;
                if (onPage > page) more = true;
                if (onPage == page) row(html, b, categories);
            }
            html.append("</ul></div>\n");
            if (more) html.append("<a href=\"/sort/").append(m.group(1)).append('_').append(page + 1).append("/\" class=\"next\">下一页</a>\n");
        } else if (path.equals("/modules/article/search.php") && method.equals("POST")) {
            String key = StubServer.form(body).getOrDefault("searchkey", "").trim();
            html.append("<title>搜索结果</title></head><body>\n<div class=\"l\"><ul>\n");
            for (int i = 0; i < books.length() && !key.isEmpty(); i++) {
                JSONObject b = books.getJSONObject(i);
                if (b.getString("title").contains(key) || b.getString("author").contains(key)) row(html, b, categories);
            }
            html.append("</ul></div>\n");
        } else if ((m = BOOK.matcher(path)).matches()) {
            JSONObject b = null;
            for (int i = 0; i < books.length(); i++) {
                if (books.getJSONObject(i).getString("id").equals(m.group(1))) b = books.getJSONObject(i);
            }
            if (b == null) return notFound();
            String base = "/book/" + b.getString("id") + "/";
            JSONArray chapters = b.getJSONArray("chapters");
            if (m.group(2) == null) {
                JSONObject last = chapters.getJSONObject(chapters.length() - 1);
                html.append("<title>").append(b.getString("title")).append("</title>\n")
                        .append("<meta property=\"og:title\" content=\"").append(b.getString("title")).append("\"/>\n")
                        .append("<meta property=\"og:image\" content=\"/files/article/image/0/").append(b.getString("id"))
                        .append('/').append(b.getString("id")).append("s.jpg\"/>\n")
                        .append("<meta property=\"og:novel:category\" content=\"").append(categoryName(categories, b.getString("category"))).append("\"/>\n")
                        .append("<meta property=\"og:novel:author\" content=\"").append(b.getString("author")).append("\"/>\n")
                        .append("</head><body>\n<div id=\"list\"><dl><dt>《").append(b.getString("title")).append("》最新章节</dt>\n")
                        .append("<dd><a href=\"").append(base).append(last.getString("id")).append(".html\">")
                        .append(last.getString("title")).append("</a></dd>\n<dt>《").append(b.getString("title")).append("》正文卷</dt>\n");
                for (int i = 0; i < chapters.length(); i++) {
                    JSONObject c = chapters.getJSONObject(i);
                    html.append("<dd><a href=\"").append(base).append(c.getString("id")).append(".html\">")
                            .append(c.getString("title")).append("</a></dd>\n");
                }
                html.append("</dl></div>\n");
            } else {
                JSONObject c = null;
                for (int i = 0; i < chapters.length(); i++) {
                    if (chapters.getJSONObject(i).getString("id").equals(m.group(2))) c = chapters.getJSONObject(i);
                }
                if (c == null) return notFound();
                html.append("<title>").append(c.getString("title")).append("</title></head><body>\n<div class=\"bookname\"><h1>")
                        .append(c.getString("title")).append("</h1></div>\n<div id=\"content\">");
                JSONArray text = c.getJSONArray("text");
                for (int i = 0; i < text.length(); i++) html.append("&nbsp;&nbsp;&nbsp;&nbsp;").append(text.getString(i)).append("<br/><br/>");
                html.append("请记住本书首发域名：www.xtangsanshu.com</div>\n");
            }
        } else {
            return notFound();
        }
        return new Object[] {200, html.append("</body></html>\n").toString()};
    }

    private static void row(StringBuilder html, JSONObject b, JSONArray categories) throws JSONException {
        JSONArray chapters = b.getJSONArray("chapters");
        JSONObject last = chapters.getJSONObject(chapters.length() - 1);
        String base = "/book/" + b.getString("id") + "/";
        html.append("<li><span class=\"s1\">[").append(categoryName(categories, b.getString("category"))).append("]</span>")
                .append("<span class=\"s2\"><a href=\"").append(base).append("\">").append(b.getString("title")).append("</a></span>")
                .append("<span class=\"s3\"><a href=\"").append(base).append(last.getString("id")).append(".html\">")
                .append(last.getString("title")).append("</a></span>")
                .append("<span class=\"s4\">").append(b.getString("author")).append("</span>")
                .append("<span class=\"s5\">12-18</span></li>\n");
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
}
