// Stand-in for Cloud Firestore (not served here): a document of the in-memory store.
// Its Tasks complete on the main looper, where the real client delivers them too.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore store;
    private final String path;

    DocumentReference(FirebaseFirestore store, String path) {
        this.store = store;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            // Offline reads always fail in this stub, even for documents it already holds, whereas
            // the real client with its network disabled still returns cached documents.
            if (!store.online) {
                throw new IllegalStateException("UNAVAILABLE: Failed to get document because the client is offline.");
            }
            return new DocumentSnapshot(store.documents.get(path));
        });
    }

    public Task<Void> set(Map<String, Object> data) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            store.documents.put(path, new HashMap<>(data));
            return null;
        });
    }

    public Task<Void> update(Map<String, Object> data) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            Map<String, Object> document = store.documents.get(path);
            if (document == null) {
                throw new IllegalStateException("NOT_FOUND: No document to update: " + path);
            }
            document.putAll(data);
            return null;
        });
    }
}
