// Stand-in for Google Sign-In (a sign-in service, not served here): the picked account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInAccount {

    private final Intent account;

    GoogleSignInAccount(Intent account) {
        this.account = account;
    }

    /** Like a real ID token, it carries the account's e-mail, name and photo URL to Firebase. */
    public String getIdToken() {
        return account.toUri(0);
    }
}
