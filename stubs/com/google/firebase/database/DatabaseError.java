/*
 * Stand-in for the Firebase Realtime Database client's DatabaseError (see FirebaseDatabase); the
 * in-process database never cancels a listener, so it makes none.
 */
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
