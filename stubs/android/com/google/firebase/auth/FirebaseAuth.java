// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served here): only the
// members the app calls. No session is ever held, so getCurrentUser() is always null.
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the registered listeners and tells them the (always signed-out) state when they are added
 * and on signOut().
 */
public class FirebaseAuth {

    private static FirebaseAuth instance = null;

    private final List<AuthStateListener> listeners = new ArrayList<>();

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        // Like the real one, a new listener hears the current state right away.
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        for (AuthStateListener listener : new ArrayList<>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    public FirebaseUser getCurrentUser() {
        return null;
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }
}
