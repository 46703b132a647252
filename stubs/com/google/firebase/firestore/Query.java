// Stand-in for Cloud Firestore's Query (no registry serves Firebase): the documents of one
// collection folder, in the order of their ids, at most limit of them.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Query {
    final String path;
    private final long limit;

    Query(String path, long limit) {
        this.path = path;
        this.limit = limit;
    }

    public Query limit(long limit) {
        return new Query(path, limit);
    }

    public Task<QuerySnapshot> get() {
        try {
            List<DocumentSnapshot> documents = new ArrayList<>();
            File[] files = new File(FirebaseFirestore.root(), path).listFiles((dir, name) -> name.endsWith(".json"));
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    if (documents.size() < limit) {
                        String id = file.getName().substring(0, file.getName().length() - ".json".length());
                        documents.add(new DocumentSnapshot(id, new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"))));
                    }
                }
            }
            return Tasks.forResult(new QuerySnapshot(documents));
        } catch (Exception ex) {
            return Tasks.forException(ex);
        }
    }
}
