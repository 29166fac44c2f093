package com.gartaria.app.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in for the random anime picture API img.hotkp.cn/tex/sjst.php (data: stubs/data/hotkp.json): each call
 * answers, as plain text, the URL of one picture picked at random from the list; StubServer serves that URL (an image
 * path) as a generated picture.
 */
final class HotkpRandom {
    private HotkpRandom() {
    }

    static Object[] handle(String path) throws JSONException, IOException {
        if (!path.equals("/tex/sjst.php")) return new Object[] {404, "not found"};
        JSONArray images = new JSONObject(Files.readString(Path.of(System.getProperty("stub.root", "stubs"), "data", "hotkp.json")))
                .getJSONArray("images");
        String name = images.getString(ThreadLocalRandom.current().nextInt(images.length()));
        return new Object[] {200, "http://img.hotkp.cn/tex/img/" + name + ".jpg"};
    }
}
