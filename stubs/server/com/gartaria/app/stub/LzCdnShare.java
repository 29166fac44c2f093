package com.gartaria.app.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the lzcdn share pages (v.lzcdn.example/share/{videoId}-{episode}) that the VOD API's lzm3u8 line links
 * to: an HTML player page whose script names the stream as "var main = '...'" (a path on this host, which StubServer
 * serves as a small media file). An unknown video or episode is a 404 page.
 */
final class LzCdnShare {
    private static final Pattern SHARE = Pattern.compile("/share/(\\d+)-(\\d+)/?");

    private LzCdnShare() {
    }

    static Object[] handle(String path) throws JSONException, IOException {
        Matcher m = SHARE.matcher(path);
        JSONObject video = m.matches() ? ApibdzyVod.video(Integer.parseInt(m.group(1))) : null;
        int episode = m.matches() ? Integer.parseInt(m.group(2)) : 0;
        if (video == null || episode < 1 || episode > video.getInt("episodes")) {
            return new Object[] {404, "<html><body>分享不存在</body></html>"};
        }
        String stream = "/media/" + m.group(1) + "-" + episode + ".mp4?sign=" + Integer.toHexString(path.hashCode());
        return new Object[] {200, "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + video.getString("vod_name")
                + "</title></head><body><div id=\"player\"></div><script>\nvar vid = '" + m.group(1) + "';\n"
                + "var main = \"" + stream + "\";\nvar pic = '/upload/" + m.group(1) + ".jpg';\n</script></body></html>"};
    }
}
