/*
 * Robolectric tests that drive HomeActivity after a real pass through LoginActivity. They check
 * what home shows and starts: the stored balance, the bottom tabs, the drawer's screens,
 * rewarded-ad coins, the update notice, logging out, and behaviour when Firestore reads fail. Each
 * test uses LoginActivityTest's helpers to seed documents, sign a user in and open home with the
 * Intent that sign-in produced. Asynchronous work runs only when a helper idles or steps the main
 * looper. The @After hook re-enables the network so that an offline test cannot leave the next
 * test offline.
 */
package com.belrario.uchannelpremium;

import static com.belrario.uchannelpremium.LoginActivityTest.idle;
import static com.belrario.uchannelpremium.LoginActivityTest.openHome;
import static com.belrario.uchannelpremium.LoginActivityTest.read;
import static com.belrario.uchannelpremium.LoginActivityTest.signIn;
import static com.belrario.uchannelpremium.LoginActivityTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belrario.uchannelpremium.fragment.CampaignFragment;
import com.belrario.uchannelpremium.fragment.MyProfileFragment;
import com.belrario.uchannelpremium.fragment.SubscribeFragment;
import com.belrario.uchannelpremium.fragment.ViewFragment;
import com.belrario.uchannelpremium.slider.BidActivity;
import com.belrario.uchannelpremium.slider.BuyCoinsActivity;
import com.belrario.uchannelpremium.slider.FQAActivity;
import com.belrario.uchannelpremium.slider.InvitesActivity;
import com.belrario.uchannelpremium.slider.VIPActivity;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Fires the drawer item as a tap would, through the NavigationView's menu, then idles so its
     * listeners and any Firestore callbacks run before the caller asserts.
     */
    private static void select(HomeActivity home, int id) {
        ((NavigationView) home.findViewById(R.id.nav_slide_navigation)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /**
     * Advances the main looper clock by a second, calls computeScroll so the drawer applies its
     * settled position, then runs whatever that posts. After this, isDrawerOpen reflects the final
     * state.
     */
    private static void settle(DrawerLayout drawer) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        idle();
    }

    /**
     * Each call consumes one started Intent, so two calls in a row look at two different starts.
     */
    private static void assertStarted(HomeActivity home, Class<?> activity) {
        assertEquals(activity.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts update dialogs that are still showing, by title, across every dialog shown in this
     * test. A count of 2 would mean a second notice was opened over the first.
     */
    private static long updateNotices() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && "New Update!".equals(shadowOf((AlertDialog) d).getTitle())).count();
    }

    /** Runs the app's tasks until the condition holds, then fails its reads for a while. */
    private static void offlineAfter(BooleanSupplier condition) {
        // Runs at most 100 single tasks and stops as soon as the condition holds, so the network
        // goes off right after home reaches the awaited state.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        FirebaseFirestore.getInstance().disableNetwork();
        // The next 12 tasks run while reads fail.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Back online before returning, so a retry of a failed read can succeed.
        FirebaseFirestore.getInstance().enableNetwork();
    }

    @After
    public void online() {
        FirebaseFirestore.getInstance().enableNetwork();
    }

    /**
     * A logout must clear the Firebase user, start LoginActivity and finish home; all three are
     * checked.
     */
    private static void assertLoggedOut(HomeActivity home) {
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertStarted(home, LoginActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void homeShowsTheUserAndTheStoredBalance() {
        write("UserRegistry", "ann@example.com", "AccountBalance", 7);
        HomeActivity home = openHome("ann@example.com").get();

        assertEquals("7", text(home, R.id.balance_top_bar));
        assertEquals("Ann Lee", text(home, R.id.user_name));
        assertEquals("ann@example.com", text(home, R.id.user_email));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.Fragment_container_bottom) instanceof SubscribeFragment);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // A new account with no photo URL gets a document with balance 0 from LoginActivity, and
        // home must still open and show "0".
        Intent withoutPhoto = signIn(Robolectric.setupActivity(LoginActivity.class), "first@example.com", null);
        assertEquals("0", text(Robolectric.buildActivity(HomeActivity.class, withoutPhoto).setup().get(), R.id.balance_top_bar));
    }

    @Test
    public void updateNoticeOpensTheStoreAndLogsOut() {
        ActivityController<HomeActivity> controller = openHome("upd@example.com");
        HomeActivity home = controller.get();
        write("LatestUpdate", "update", "MSG", "Version 2", "update", 1, "package", "com.example.next");
        // A full pause, stop, restart and resume cycle makes home read LatestUpdate again.
        controller.pause().stop().restart().resume();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        idle();

        // Exactly one notice is showing, so the restart did not open a second one.
        assertEquals(1, updateNotices());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("New Update!", shadowOf(dialog).getTitle());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Version 2"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertLoggedOut(home);
        // assertLoggedOut consumed the LoginActivity start, so the next Intent taken is the
        // store's.
        assertEquals("market://details?id=com.example.next", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void bottomTabsShowTheirFragmentAndDisableTheChosenOne() {
        HomeActivity home = openHome("tabs@example.com").get();
        BottomNavigationView tabs = home.findViewById(R.id.bottom_nav_view);
        int[] items = {R.id.nav_camp, R.id.nav_sub, R.id.nav_view, R.id.nav_profile};
        Class<?>[] fragments = {CampaignFragment.class, SubscribeFragment.class, ViewFragment.class, MyProfileFragment.class};

        for (int i = 0; i < items.length; i++) {
            tabs.setSelectedItemId(items[i]);
            idle();
            assertEquals(fragments[i], home.getSupportFragmentManager().findFragmentById(R.id.Fragment_container_bottom).getClass());
            for (int item : items) {
                // An item is enabled exactly when it is not the chosen tab.
                assertEquals(item != items[i], tabs.getMenu().findItem(item).isEnabled());
            }
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // Moving the looper clock ten seconds forward must be enough for the dialog to hide.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
    }

    @Test
    public void drawerItemsStartTheirScreensAndCloseTheDrawer() {
        HomeActivity home = openHome("drawer@example.com").get();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        int[] items = {R.id.nav_buy_coins, R.id.nav_vip_account, R.id.nav_invite_friends, R.id.nav_fqa, R.id.nav_bid_center};
        Class<?>[] screens = {BuyCoinsActivity.class, VIPActivity.class, InvitesActivity.class, FQAActivity.class, BidActivity.class};

        for (int i = 0; i < items.length; i++) {
            // The drawer is opened without animation, so it is already open when the item is
            // chosen.
            drawer.openDrawer(GravityCompat.START, false);
            select(home, items[i]);
            assertStarted(home, screens[i]);
            settle(drawer);
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
    }

    @Test
    public void rewardedAdAddsTheDailyCoinsOncePerLoadedAd() {
        write("UserRegistry", "ads@example.com", "AccountBalance", 7);
        ActivityController<HomeActivity> controller = openHome("ads@example.com");
        HomeActivity home = controller.get();

        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_watch_rewarded_ads));
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_watch_rewarded_ads));
        idle();
        assertEquals(12, read("UserRegistry", "ads@example.com").get("AccountBalance"));
        // Pause and resume must refresh the top bar from the stored 12.
        controller.pause().resume();
        idle();
        assertEquals("12", text(home, R.id.balance_top_bar));
        // By now another ad has loaded, so this selection adds 5 more: 12 + 5 = 17.
        select(home, R.id.nav_watch_rewarded_ads);
        assertEquals(17, read("UserRegistry", "ads@example.com").get("AccountBalance"));
    }

    @Test
    public void rateFeedbackAndPrivacyPolicy() {
        HomeActivity home = openHome("rate@example.com").get();

        select(home, R.id.nav_rate_app);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        select(home, R.id.nav_feedback);
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("contact@appmaker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("RE:com.belrario.uchannelpremium", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("rate@example.com"));

        select(home, R.id.nav_privacy_policies);
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://appmaker.example/privacy", policy.getDataString());
    }

    @Test
    public void logOutFromTheDrawer() {
        HomeActivity home = openHome("out@example.com").get();

        select(home, R.id.nav_log_out);
        assertLoggedOut(home);
    }

    @Test
    public void backClosesTheDrawerThenAsksBeforeSigningOut() {
        HomeActivity home = openHome("back@example.com").get();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        drawer.openDrawer(GravityCompat.START, false);

        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        home.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to Sign Out?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertLoggedOut(home);
    }

    @Test
    public void toolbarToggleOpensTheDrawer() {
        HomeActivity home = openHome("toggle@example.com").get();
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);

        assertTrue(home.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void registryDocumentWithoutFieldsLogsOut() {
        write("UserRegistry", "empty@example.com");
        HomeActivity home = openHome("empty@example.com").get();

        assertEquals("Something went wrong and you are logging out. Please later try again", ShadowToast.getTextOfLatestToast());
        assertLoggedOut(home);
    }

    @Test
    public void failedReadsRetryOnceEachOrLogOut() {
        write("UserRegistry", "offline@example.com", "AccountBalance", 7);
        ActivityController<HomeActivity> controller = openHome("offline@example.com");
        HomeActivity home = controller.get();
        write("UserRegistry", "offline@example.com", "AccountBalance", 8);
        write("LatestUpdate", "update", "MSG", "Version 2", "update", 1, "package", "com.example.next");
        controller.pause().resume();

        offlineAfter(() -> "8".equals(text(home, R.id.balance_top_bar)));
        offlineAfter(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        idle();
        assertEquals(1, updateNotices());

        // Left off this time, so every read fails and home must give up and log out with its
        // toast.
        FirebaseFirestore.getInstance().disableNetwork();
        controller.pause().resume();
        idle();
        assertEquals("Something went wrong and you are logging out", ShadowToast.getTextOfLatestToast());
        assertLoggedOut(home);
    }
}
