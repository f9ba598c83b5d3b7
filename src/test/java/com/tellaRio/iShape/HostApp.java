package com.tellaRio.iShape;

import com.google.firebase.FirebaseApp;

/**
 * The host's part that Robolectric leaves out: on a phone FirebaseInitProvider starts FirebaseApp
 * from the manifest's resources before App.onCreate. Nothing else of the app is replaced.
 */
public class HostApp extends App {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
