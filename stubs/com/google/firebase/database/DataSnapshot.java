/*
 * Stand-in for the Firebase Realtime Database client's DataSnapshot: a copy of the value at a
 * path of the in-memory tree, taken when the change happened.
 */
package com.google.firebase.database;

import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** The stored value, a Map of the children for a parent, or null where nothing is stored. */
    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String key) {
        DatabaseReference.checkPath(key);
        return new DataSnapshot(value instanceof Map ? FirebaseDatabase.cast(value).get(key) : null);
    }

    public boolean hasChild(String key) {
        return child(key).exists();
    }
}
