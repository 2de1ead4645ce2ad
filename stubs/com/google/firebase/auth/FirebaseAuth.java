/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which no registry here
 * serves: sign-in is not rebuilt. The signed-in user is the email in the setting
 * firebase.auth.email; with none set, nobody is signed in.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String email = System.getProperty("firebase.auth.email");
        return email == null ? null : new FirebaseUser(email);
    }
}
