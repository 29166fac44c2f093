package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The small song catalogue the music stand-ins share (stubs/data/music.json): songs with singer, album, tags and
 * lyric lines, the Kuwo charts and playlist tags, the playlists the import providers know.
 * A search keeps the songs whose title, singer or album contain every word of the query. Streams and covers are URLs
 * on the asking host that StubServer serves as a small WAV tone and a generated PNG.
 */
final class MusicCatalog {
    private static JSONObject data;

    private MusicCatalog() {
    }

    static synchronized JSONObject data() {
        if (data == null) {
            try {
                Path file = Path.of(System.getProperty("stub.root", "stubs"), "data", "music.json");
                data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("stubs/data/music.json: " + e, e);
            }
        }
        return data;
    }

    static List<JSONObject> songs() {
        List<JSONObject> out = new ArrayList<>();
        JSONArray songs = data().optJSONArray("songs");
        for (int i = 0; i < songs.length(); i++) out.add(songs.optJSONObject(i));
        return out;
    }

    static JSONObject song(int id) {
        for (JSONObject s : songs()) {
            if (s.optInt("id") == id) return s;
        }
        return null;
    }

    /** The songs of a JSON array of ids, in its order (unknown ids left out). */
    static List<JSONObject> songs(JSONArray ids) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject s = song(ids.optInt(i));
            if (s != null) out.add(s);
        }
        return out;
    }

    /** Songs whose title, singer or album contain every word of the query (case-insensitive); none for a blank query. */
    static List<JSONObject> search(String query) {
        List<JSONObject> out = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty()) return out;
        for (JSONObject s : songs()) {
            String text = (s.optString("title") + " " + s.optString("singer") + " " + s.optString("album")).toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : q.split("\\s+")) all &= text.contains(word);
            if (all) out.add(s);
        }
        return out;
    }

    /** Songs carrying the tag. */
    static List<JSONObject> tagged(String tag) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject s : songs()) {
            JSONArray tags = s.optJSONArray("tags");
            for (int i = 0; tags != null && i < tags.length(); i++) {
                if (tags.optString(i).equals(tag)) out.add(s);
            }
        }
        return out;
    }

    static String streamUrl(String host, String kind, JSONObject song) {
        return "https://" + host + "/music/" + kind + "/" + song.optInt("id") + ".mp3";
    }

    static String coverUrl(String host, JSONObject song) {
        return "https://" + host + "/cover/" + song.optInt("id") + ".jpg";
    }

    /** The song's lyrics as LRC text, one line every five seconds. */
    static String lrc(JSONObject song) {
        StringBuilder out = new StringBuilder("[00:00.00]" + song.optString("title") + " - " + song.optString("singer") + "\n");
        JSONArray lines = song.optJSONArray("lrc");
        for (int i = 0; lines != null && i < lines.length(); i++) {
            out.append(String.format(Locale.ROOT, "[00:%02d.00]%s\n", (i + 1) * 5, lines.optString(i)));
        }
        return out.toString();
    }

    static Object[] json(Object body) {
        return new Object[] {200, body.toString()};
    }
}
