// Stand-in for Cloud Firestore's DocumentSnapshot (no registry serves Firebase): a read document.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import org.json.JSONObject;

public class DocumentSnapshot {
    private final String id;
    private final JSONObject data;

    DocumentSnapshot(String id, JSONObject data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean contains(String field) {
        return data.has(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) data.opt(field);
    }

    public Long getLong(String field) {
        Object value = data.opt(field);
        return value == null ? null : ((Number) value).longValue();
    }

    public String getString(String field) {
        return (String) data.opt(field);
    }

    public Timestamp getTimestamp(String field) {
        JSONObject value = data.optJSONObject(field);
        return value == null ? null : new Timestamp(value.optLong("seconds"), value.optInt("nanoseconds"));
    }
}
