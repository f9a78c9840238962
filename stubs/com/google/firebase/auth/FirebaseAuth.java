/*
 * Stand-in for Firebase Auth (a sign-in service, not served by any registry here): anonymous sign-in
 * always succeeds and keeps the signed-in user for the rest of the process.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    /**
     * The user is lost when the process ends; the real Firebase client keeps the signed-in user
     * across restarts.
     */
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<FirebaseUser> signInAnonymously() {
        currentUser = new FirebaseUser();
        return Tasks.forResult(currentUser);
    }
}
