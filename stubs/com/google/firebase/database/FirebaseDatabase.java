/*
 * Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which
 * no registry here serves, nor can its server be had: a small working replacement that keeps the
 * whole database in this process, as one tree of maps, lists and plain values addressed by slash
 * paths. Its first content is the JSON file named by the setting firebase.database.file, if any.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Map<String, Object> root = new TreeMap<>();
    private final Map<ValueEventListener, Query> listeners = new LinkedHashMap<>();
    private long lastPush;

    private FirebaseDatabase() {
        String file = System.getProperty("firebase.database.file");
        if (file != null) {
            try {
                root.putAll((Map<String, Object>) fromJson(new JSONObject(
                        new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8))));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("Cannot load the database file " + file, e);
            }
        }
    }

    /**
     * Needs no setup here. The library throws IllegalStateException when the default FirebaseApp
     * has not been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Accepts any characters. The library rejects paths containing '.', '#', '$', '[' or ']' with
     * a DatabaseException.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.join("", path));
    }

    synchronized Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return DatabaseReference.stored(node);
    }

    synchronized void write(String path, Object value) {
        String[] segments = segments(path);
        if (segments.length == 0) {
            root.clear();
            if (value instanceof Map) {
                root.putAll((Map<String, Object>) value);
            }
        } else {
            Map<String, Object> node = root;
            for (int i = 0; i < segments.length - 1; i++) {
                Object next = node.get(segments[i]);
                if (!(next instanceof Map)) {
                    next = new TreeMap<String, Object>();
                    node.put(segments[i], next);
                }
                node = (Map<String, Object>) next;
            }
            if (value == null) {
                node.remove(segments[segments.length - 1]);
            } else {
                node.put(segments[segments.length - 1], value);
            }
        }
        // every listener at, above or below the changed path hears of it
        for (Map.Entry<ValueEventListener, Query> entry : listeners.entrySet()) {
            String at = entry.getValue().path;
            // Matching listeners are notified even when the write leaves the value unchanged. The
            // library fires a value event only when the data actually changes.
            if (at.isEmpty() || path.isEmpty() || at.equals(path)
                    || path.startsWith(at + "/") || at.startsWith(path + "/")) {
                deliver(entry.getValue(), entry.getKey());
            }
        }
    }

    synchronized void listen(Query query, ValueEventListener listener) {
        listeners.put(listener, query);
    }

    synchronized void unlisten(ValueEventListener listener) {
        listeners.remove(listener);
    }

    /** Hands the query's current value to the listener on the main thread, after the caller returns. */
    void deliver(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = query.snapshot();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** A fresh key; each sorts after the ones made before it. */
    synchronized String pushKey() {
        // Keys are "-" plus 13 digits, for example "-0000000000042" when lastPush is 42. The
        // library's push IDs are 20 characters, with random characters after the time part.
        lastPush = Math.max(System.currentTimeMillis(), lastPush + 1);
        return String.format(Locale.ROOT, "-%013d", lastPush);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json instanceof JSONObject) {
            Map<String, Object> map = new TreeMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = fromJson(((JSONObject) json).get(key));
                if (value != null) {
                    map.put(key, value);
                }
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(fromJson(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
