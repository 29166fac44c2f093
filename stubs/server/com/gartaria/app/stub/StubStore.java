package com.gartaria.app.stub;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in backend's data: one JSON document per collection ("config", "documents", "helpItems", "crashReports" ...),
 * loaded from stubs/data/backend.json. It lives in a JVM-wide map of JSON texts kept in the system properties, so the
 * server (started outside the Robolectric sandbox) and the tests (inside it, with their own copy of this class) see
 * the same data. reset() reloads the file.
 */
public final class StubStore {
    private static final String KEY = "stub.store";

    private StubStore() {
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> map() {
        synchronized (System.class) {
            Object m = System.getProperties().get(KEY);
            if (m == null) {
                m = new ConcurrentHashMap<String, String>();
                System.getProperties().put(KEY, m);
                load((Map<String, String>) m);
            }
            return (Map<String, String>) m;
        }
    }

    private static void load(Map<String, String> m) {
        try {
            Path file = Path.of(System.getProperty("stub.root", "stubs"), "data", "backend.json");
            JSONObject data = new JSONObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String name = it.next();
                m.put(name, data.get(name).toString());
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stubs/data/backend.json: " + e, e);
        }
    }

    /** The collection as JSON text (an object or an array), or null. */
    public static String get(String name) {
        return map().get(name);
    }

    public static void put(String name, String json) {
        map().put(name, json);
    }

    public static void reset() {
        synchronized (System.class) {
            map().clear();
            load(map());
        }
    }
}
