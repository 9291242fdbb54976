// Stand-in for Firebase Authentication (a sign-in service, not served here):
// signing in with a Google credential makes its account the current user; signOut() clears it.
package com.google.firebase.auth;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return Tasks.call(TaskExecutors.MAIN_THREAD, () -> {
            Intent account = Intent.parseUri(credential.idToken, 0);
            String photoUrl = account.getStringExtra("photoUrl");
            currentUser = new FirebaseUser(account.getStringExtra("email"),
                    account.getStringExtra("displayName"), photoUrl == null ? null : Uri.parse(photoUrl));
            return null;
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
