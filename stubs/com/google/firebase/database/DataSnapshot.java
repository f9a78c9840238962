/*
 * Stand-in for a Firebase Realtime Database snapshot (a server, not served by any registry here): the
 * value a path held when it was read.
 */
package com.google.firebase.database;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        // Returned unconverted; Firebase gives integers as Long.
        return value;
    }
}
