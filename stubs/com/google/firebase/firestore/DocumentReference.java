// Stand-in for Cloud Firestore's DocumentReference (no registry serves Firebase): a JSON file whose
// fields are booleans, numbers (kept as longs), strings and Timestamps.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

public class DocumentReference {
    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    private File file() {
        return new File(FirebaseFirestore.root(), path + ".json");
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<Void> set(Map<String, Object> data) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, Object> field : data.entrySet()) {
                Object value = field.getValue();
                if (value instanceof Timestamp) {
                    value = new JSONObject().put("seconds", ((Timestamp) value).getSeconds()).put("nanoseconds", ((Timestamp) value).getNanoseconds());
                } else if (value instanceof Number) {
                    value = ((Number) value).longValue();
                }
                json.put(field.getKey(), value);
            }
            file().getParentFile().mkdirs();
            Files.write(file().toPath(), json.toString().getBytes("UTF-8"));
            return Tasks.forResult(null);
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
    }

    public Task<Void> delete() {
        file().delete();
        return Tasks.forResult(null);
    }
}
