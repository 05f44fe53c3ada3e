// Stand-in for Firebase's FirebaseApp: initializeApp() makes a new default app, on which the Remote Config
// stand-in keeps its state (so each Application start begins afresh); without it, the first getInstance() makes
// one, as Firebase's automatic start-up would. Nothing is contacted.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private FirebaseApp() {}

    public static synchronized FirebaseApp initializeApp(Context context) {
        defaultApp = new FirebaseApp();
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) defaultApp = new FirebaseApp();
        return defaultApp;
    }
}
