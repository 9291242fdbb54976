// Stand-in for Google Sign-In (a sign-in service, not served here): the sign-in result Intent
// carries the account the person picked as the extras "email", "displayName" and "photoUrl".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("email") == null) {
            return Tasks.forException(new IllegalStateException("Sign-in cancelled"));
        }
        return Tasks.forResult(new GoogleSignInAccount(data));
    }
}
