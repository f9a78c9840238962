/*
 * Stand-in for Firebase Auth's signed-in user (a sign-in service, not served by any registry here).
 */
package com.google.firebase.auth;

public class FirebaseUser {
}
