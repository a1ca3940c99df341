/*
 * Stand-in for the Firebase Realtime Database client, which no reachable registry serves: one
 * in-memory database per process, with only the members this app calls. Nothing leaves the
 * process, so every device in a run shares this one tree.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // The tree: a parent is a Map from child key to child; a leaf is its value.
    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    void addListener(String path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration);
    }

    void removeListener(String path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.equals(path) && registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    // Stores value at path, then tells each listener whose value changed.
    void write(String path, Object value) {
        List<Registration> related = new ArrayList<>();
        List<Object> before = new ArrayList<>();
        for (Registration registration : registrations) {
            if (related(registration.path, path)) {
                related.add(registration);
                before.add(read(registration.path));
            }
        }

        String[] keys = path.split("/");
        Map<String, Object> node = root;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = node.get(keys[i]);
            if (!(next instanceof Map)) {
                next = new LinkedHashMap<String, Object>();
                node.put(keys[i], next);
            }
            node = cast(next);
        }
        node.put(keys[keys.length - 1], value);

        for (int i = 0; i < related.size(); i++) {
            Object after = read(related.get(i).path);
            if (after == null ? before.get(i) != null : !after.equals(before.get(i))) {
                deliver(related.get(i));
            }
        }
    }

    // A copy of the value at path, or null where nothing is stored.
    private Object read(String path) {
        Object node = root;
        if (!path.isEmpty()) {
            for (String key : path.split("/")) {
                node = node instanceof Map ? cast(node).get(key) : null;
            }
        }
        return copy(node);
    }

    // Callbacks run on the main thread after the calling code has returned, and only while the
    // listener is still added.
    private void deliver(final Registration registration) {
        final DataSnapshot snapshot = new DataSnapshot(read(registration.path));
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                if (registrations.contains(registration)) {
                    registration.listener.onDataChange(snapshot);
                }
            }
        });
    }

    private static boolean related(String listened, String written) {
        return listened.isEmpty() || listened.equals(written) || written.startsWith(listened + "/")
                || listened.startsWith(written + "/");
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : cast(node).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> cast(Object node) {
        return (Map<String, Object>) node;
    }

    private static class Registration {
        final String path;
        final ValueEventListener listener;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
