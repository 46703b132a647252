// Stand-in for Cloud Storage for Firebase's StorageReference (no registry serves Firebase): a file.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(new File(file, pathString));
    }

    /** Uploads a local file (a file: Uri). */
    public Task<Void> putFile(Uri uri) {
        return copy(new File(uri.getPath()), file);
    }

    /** Downloads into the given local file. */
    public Task<Void> getFile(File destination) {
        return copy(file, destination);
    }

    public Task<Void> delete() {
        return file.delete() ? Tasks.forResult(null) : Tasks.forException(new FileNotFoundException(file.getPath()));
    }

    private static Task<Void> copy(File from, File to) {
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(null);
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
    }
}
