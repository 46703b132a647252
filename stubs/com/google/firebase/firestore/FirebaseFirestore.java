// Stand-in for Cloud Firestore (no registry serves Firebase). Documents are kept on the device, as
// JSON files under the app's files folder (firestore-standin/<collection>/<document>.json), so
// writes, reads and deletes really happen; nothing is sent anywhere.
package com.google.firebase.firestore;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    static File root() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "firestore-standin");
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
