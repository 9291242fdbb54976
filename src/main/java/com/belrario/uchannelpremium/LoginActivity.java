/*
 * Signs a person in with Google, then with Firebase, and routes them to HomeActivity. A tap on the
 * sign-in button starts the Google picker, and onActivityResult turns the returned account's ID
 * token into a Firebase credential. Once Firebase accepts it, openHome looks up the UserRegistry
 * document named by the user's e-mail and creates it when it is absent. startHome then launches
 * home and finishes this screen. Each failure shows a toast and leaves the person here to retry.
 */
package com.belrario.uchannelpremium;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    /**
     * Request code that lets onActivityResult tell the Google picker's result apart from any other
     * activity result.
     */
    private static final int RC_SIGN_IN = 1;
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    FirebaseFirestore fStore = FirebaseFirestore.getInstance();
    private GoogleSignInClient gsc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        GoogleSignInOptions gsi = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        gsc = GoogleSignIn.getClient(this, gsi);

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(gsc.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // The GoogleSignIn in this program returns an already completed task, which fails when
        // data is null or has no "email" extra, as after a cancelled picker. The task can
        // therefore be checked at once without a listener.
        Task<GoogleSignInAccount> signIn = GoogleSignIn.getSignedInAccountFromIntent(data);
        if (!signIn.isSuccessful()) {
            Toast.makeText(this, "Sign in failed. Please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the ID token is passed, and the access token is null. The listener is bound to this
        // activity, so it is dropped if the activity stops before sign-in completes.
        firebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(signIn.getResult().getIdToken(), null))
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            openHome();
                        } else {
                            Toast.makeText(LoginActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * A new account gets its UserRegistry document with AccountBalance 0.
     */
    private void openHome() {
        // Relies on getCurrentUser having been set by the sign-in that just succeeded. The user's
        // e-mail is the document id.
        final DocumentReference documentReference = fStore.collection("UserRegistry")
                .document(firebaseAuth.getCurrentUser().getEmail());

        documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!task.isSuccessful()) {
                    Toast.makeText(LoginActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else if (task.getResult().exists()) {
                    // An existing document means a returning user, so home opens with NewUser
                    // "false".
                    startHome("false");
                } else {
                    Map<String, Object> user = new HashMap<>();
                    user.put("AccountBalance", 0);
                    // Home opens only after the write succeeds, so the new document exists before
                    // HomeActivity reads it.
                    documentReference.set(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            startHome("true");
                        }
                    });
                }
            }
        });
    }

    private void startHome(String newUser) {
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        // The flag travels as the string "true" or "false", not as a boolean extra, so the
        // receiver must compare strings.
        intent.putExtra("NewUser", newUser);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from home does not return to
        // sign-in.
        finish();
    }
}
