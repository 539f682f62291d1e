// Stand-in for MMKV (its native library does not load on the host JVM): a key-value store per id,
// kept in memory and written to a JSON file <root>/<id> on every change.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;

    private static String rootDir;
    // By file path, so an initialize() with another root opens new instances.
    private static final Map<String, MMKV> instances = new HashMap<>();

    private final File file;
    // Values are String, Boolean or Set<String>.
    private final Map<String, Object> values = new LinkedHashMap<>();

    private MMKV(File file) {
        this.file = file;
        load();
    }

    public static String initialize(Context context) {
        File root = new File(context.getFilesDir(), "mmkv");
        root.mkdirs();
        rootDir = root.getAbsolutePath();
        return rootDir;
    }

    /** The same file gives the same instance, so all users of an id see one state. */
    public static synchronized MMKV mmkvWithID(String id, int mode) {
        if (rootDir == null) {
            throw new IllegalStateException("MMKV.initialize(Context) has not been called");
        }
        File file = new File(rootDir, id);
        // The mode is ignored in this stub, so each process keeps its own in-memory copy, unlike
        // MMKV in MULTI_PROCESS_MODE, which shares changes across processes.
        return instances.computeIfAbsent(file.getPath(), k -> new MMKV(file));
    }

    /** Copies the String, Boolean and Set<String> values; returns how many were copied. */
    @SuppressWarnings("unchecked")
    public synchronized int importFromSharedPreferences(SharedPreferences preferences) {
        int count = 0;
        for (Map.Entry<String, ?> e : preferences.getAll().entrySet()) {
            Object v = e.getValue();
            if (v instanceof String || v instanceof Boolean) {
                values.put(e.getKey(), v);
            } else if (v instanceof Set) {
                values.put(e.getKey(), new LinkedHashSet<>((Set<String>) v));
            } else {
                // Integer, Long, Float and other entries are skipped and left out of the count in
                // this stub, unlike MMKV, which imports those types too.
                continue;
            }
            count++;
        }
        save();
        return count;
    }

    public synchronized boolean encode(String key, String value) {
        values.put(key, value);
        return save();
    }

    public synchronized String decodeString(String key) {
        Object v = values.get(key);
        // A value stored as another type gives null here, because the stub keeps each value's
        // type, while MMKV stores no type with a value.
        return v instanceof String ? (String) v : null;
    }

    public synchronized boolean decodeBool(String key, boolean defaultValue) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : defaultValue;
    }

    @SuppressWarnings("unchecked")
    public synchronized Set<String> decodeStringSet(String key) {
        Object v = values.get(key);
        return v instanceof Set ? new LinkedHashSet<>((Set<String>) v) : null;
    }

    public synchronized String[] allKeys() {
        return values.keySet().toArray(new String[0]);
    }

    public synchronized void removeValueForKey(String key) {
        values.remove(key);
        save();
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                Object v = json.get(key);
                if (v instanceof JSONArray) {
                    JSONArray array = (JSONArray) v;
                    Set<String> set = new LinkedHashSet<>();
                    for (int i = 0; i < array.length(); i++) {
                        set.add(array.getString(i));
                    }
                    v = set;
                }
                values.put(key, v);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
    }

    @SuppressWarnings("unchecked")
    private boolean save() {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Object v = e.getValue();
                json.put(e.getKey(), v instanceof Set ? new JSONArray((Set<String>) v) : v);
            }
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException | JSONException e) {
            return false;
        }
    }
}
