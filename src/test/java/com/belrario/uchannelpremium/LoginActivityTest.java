/*
 * Tests LoginActivity and provides the helpers that HomeActivityTest imports. idle runs queued
 * main-looper work, and write and read seed and inspect Firestore documents. signIn clicks the
 * button and answers the picker with a chosen account, while openHome seeds the documents home
 * reads and launches home with the Intent that sign-in produced.
 */
package com.belrario.uchannelpremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fields alternate name and value, so "A", 7 writes {A=7}. An odd count throws
     * ArrayIndexOutOfBoundsException, a non-String name throws ClassCastException, and no fields
     * writes an empty document.
     */
    static void write(String collection, String document, Object... fields) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            data.put((String) fields[i], fields[i + 1]);
        }
        FirebaseFirestore.getInstance().collection(collection).document(document).set(data);
        idle();
    }

    static Map<String, Object> read(String collection, String document) {
        // The array cell lets the lambda hand back the data. It stays null if the read fails, and
        // getData is null for a missing document.
        Map<String, Object>[] data = new Map[1];
        FirebaseFirestore.getInstance().collection(collection).document(document).get()
                .addOnSuccessListener(snapshot -> data[0] = snapshot.getData());
        idle();
        return data[0];
    }

    static Intent signIn(LoginActivity login, String email) {
        return signIn(login, email, "file:///ann.png");
    }

    /** Signs in from the launcher screen with the account picked (null: cancelled); returns what it opens. */
    static Intent signIn(LoginActivity login, String email, String photoUrl) {
        login.findViewById(R.id.sign_in_button).performClick();
        // The GoogleSignIn in this program reads the account from these extras, and a null email
        // gives a null Intent, which it treats as a cancelled picker.
        Intent picked = email == null ? null : new Intent().putExtra("email", email)
                .putExtra("displayName", "Ann Lee").putExtra("photoUrl", photoUrl);
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(),
                email == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
        idle();
        // Null when nothing was started, as after a cancel or a failed sign-in.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens home as the app does: the server's documents are in place and the user signs in first. */
    static ActivityController<HomeActivity> openHome(String email) {
        // Five coins per rewarded ad and update 0 are what every test starts from; a test sets
        // update to 1 to bring up the notice.
        write("CoinsPerDailyRewards", "CPDR", "CPDR", 5);
        write("LatestUpdate", "update", "MSG", "Version 2", "update", 0, "package", "com.example.next");
        Intent intent = signIn(Robolectric.setupActivity(LoginActivity.class), email);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        idle();
        return home;
    }

    @Test
    public void newAccountGetsItsDocumentAndReturnsAsKnown() {
        Intent home = signIn(Robolectric.setupActivity(LoginActivity.class), "new@example.com");

        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("true", home.getStringExtra("NewUser"));
        assertEquals(0, read("UserRegistry", "new@example.com").get("AccountBalance"));
        assertEquals("false", signIn(Robolectric.setupActivity(LoginActivity.class), "new@example.com")
                .getStringExtra("NewUser"));
    }

    @Test
    public void cancelledSignInStaysOnTheScreen() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);

        assertNull(signIn(login, null));
        assertFalse(login.isFinishing());
        assertEquals("Sign in failed. Please try again", ShadowToast.getTextOfLatestToast());
    }
}
