// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID, not served here):
// the token is a random id made once and kept in memory; only the members the app calls.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Hands out this process's instance token.
 */
public class FirebaseInstanceId {

    private static FirebaseInstanceId instance = null;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
