// Stand-in for Cloud Storage for Firebase (no registry serves Firebase). Files are kept on the
// device, under the app's files folder (storage-standin/<path>), so upload, download and delete
// really copy and remove them; nothing is sent anywhere.
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(new File(ActivityThread.currentApplication().getFilesDir(), "storage-standin"));
    }
}
