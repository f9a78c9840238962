/*
 * Stand-in for a Firebase Realtime Database error (a server, not served by any registry here).
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
