// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served here): only the
// members the app calls.
package com.google.firebase.auth;

/**
 * A signed-in Firebase user; the stand-in FirebaseAuth never hands one out.
 */
public class FirebaseUser {

    private final String uid;

    public FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
