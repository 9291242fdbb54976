// Stand-in for Cloud Firestore (not served here): a small working in-memory document store.
// With its network disabled, reads fail as the real client's do for documents it has not cached.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();
    final Map<String, Map<String, Object>> documents = new HashMap<>();
    boolean online = true;

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public Task<Void> disableNetwork() {
        online = false;
        return Tasks.forResult(null);
    }

    public Task<Void> enableNetwork() {
        online = true;
        return Tasks.forResult(null);
    }
}
