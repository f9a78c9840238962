/*
 * Stand-in for a Firebase Realtime Database reference (a server, not served by any registry here):
 * one path of the in-memory FirebaseDatabase.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public void keepSynced(boolean keepSynced) {
        // Nothing is mirrored: every read already sees the current value.
    }

    /**
     * Completes at once, unlike Firebase, which waits for the server.
     */
    public Task<Void> setValue(Object value) {
        database.values.put(path, value);
        for (ValueEventListener listener : database.listenersOf(path)) {
            database.tell(listener, path);
        }
        return Tasks.forResult(null);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listenersOf(path).add(listener);
        database.tell(listener, path);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listenersOf(path).remove(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.tell(listener, path);
    }
}
