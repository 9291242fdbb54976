/*
 * HomeActivity is the main screen after sign-in. It hosts a side drawer and a bottom bar that
 * swaps four fragments into one container, shows the user's coin balance from Firestore, and plays
 * rewarded video ads that add coins to that balance. onCreate builds the views, starts the loading
 * dialog and prepares the ad. Each onResume runs a chain of reads, loadingData then findingCPDR
 * then checkdynamicupdates, where each read starts from the previous one's success callback. The
 * accountBalance and CPDR fields filled by that chain are what onRewarded adds together and writes
 * back, and logOut ends every sign-out path at LoginActivity.
 */
package com.belrario.uchannelpremium;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.belrario.uchannelpremium.fragment.CampaignFragment;
import com.belrario.uchannelpremium.fragment.MyProfileFragment;
import com.belrario.uchannelpremium.fragment.SubscribeFragment;
import com.belrario.uchannelpremium.fragment.ViewFragment;
import com.belrario.uchannelpremium.slider.BidActivity;
import com.belrario.uchannelpremium.slider.BuyCoinsActivity;
import com.belrario.uchannelpremium.slider.FQAActivity;
import com.belrario.uchannelpremium.slider.InvitesActivity;
import com.belrario.uchannelpremium.slider.VIPActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles drawer taps itself through onNavigationItemSelected. Bottom bar taps go to the separate
 * b_navListener, and rewarded ad events go to rewardedAds.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout mDrawerLayout;
    private Toolbar mToolbar;
    private ActionBarDrawerToggle mToggle;
    /**
     * Each Firestore read below finds the user's registry document through this instance's current
     * user's email.
     */
    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
    /**
     * Both hold numbers as text. accountBalance is the AccountBalance field from the user's
     * document and CPDR is the coins given per reward. Each stays null until its read in the
     * resume chain succeeds.
     */
    private String accountBalance, CPDR;
    /**
     * Shows accountBalance in the top bar. It is set to "0" for a new user and otherwise by
     * loadingData.
     */
    TextView balance_top_bar;
    FirebaseFirestore fStore = FirebaseFirestore.getInstance();
    /**
     * The rewarded ad instance comes from MobileAds. It is shown from the drawer and reloaded by
     * the listener after an ad closes or completes.
     */
    private RewardedVideoAd mAd;
    /**
     * Holds the NewUser extra from the launching intent. Only the exact text "true" changes
     * behaviour.
     */
    private String istheUserNew;
    /**
     * The field has the same name as its class. Each screen change and each resume starts the
     * dialog, and findingCPDR, NewUserLoadingData or the 10-second timers dismiss it.
     */
    uncancellableloading uncancellableloading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        balance_top_bar = findViewById(R.id.balance_top_bar);

        // The dialog is created before any Firestore read starts, because onResume and the read
        // callbacks both use this field.
        uncancellableloading = new uncancellableloading(this);
        uncancellableloading.startLoadingDialog();


        mDrawerLayout = findViewById(R.id.drawerLayout);
        NavigationView navigationView = findViewById(R.id.nav_slide_navigation);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);


        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_nav_view);
        bottomNavigationView.setOnNavigationItemSelectedListener(b_navListener);
        // Puts SubscribeFragment in the container at start so the screen is not empty before the
        // first bottom-bar tap.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.Fragment_container_bottom, new SubscribeFragment())
                .commit();

        mToolbar = findViewById(R.id.nav_action);
        setSupportActionBar(mToolbar);

        // The toggle links the toolbar's home button to the drawer. syncState sets the icon to
        // match whether the drawer is open or closed.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.open, R.string.close);
        mDrawerLayout.addDrawerListener(mToggle);
        mToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        /**Navigation Header*/
        View headerView = navigationView.getHeaderView(0);
        TextView naviUserName = headerView.findViewById(R.id.user_name);
        TextView naviUserEmail = headerView.findViewById(R.id.user_email);
        ImageView naviUserPic = headerView.findViewById(R.id.user_pic);

        // The header assumes a signed-in Firebase user, because getCurrentUser is dereferenced
        // here without a check.
        naviUserEmail.setText(FirebaseAuth.getInstance().getCurrentUser().getEmail());
        naviUserName.setText(FirebaseAuth.getInstance().getCurrentUser().getDisplayName());

        // Glide loads the account photo URI into the header image asynchronously.
        if(FirebaseAuth.getInstance().getCurrentUser() != null){
            Uri photoURL = FirebaseAuth.getInstance().getCurrentUser().getPhotoUrl();
            Glide.with(this).load(photoURL).into(naviUserPic);
        }

        // Runs before the ads are set up. For a new user it puts 0 in the top bar and dismisses
        // the dialog started above.
        NewUserLoadingData();

        // Mobile Ads is initialised and the listener is attached before the first load, so the
        // ad's load callbacks reach rewardedAds.
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.setRewardedVideoAdListener(rewardedAds);
        loadRewardedVideoAd();

    }

    /**
     * A toolbar home tap is used by the toggle to open or close the drawer and returns true. Any
     * other menu item goes to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        if(mToggle.onOptionsItemSelected(item)){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each drawer entry opens an activity, shows the ad, opens a dialog, starts an intent or signs
     * out. The drawer is then closed, and true is returned so the tapped item is shown as
     * selected, even when the id matches no branch.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        int id = menuItem.getItemId();

        if(id == R.id.nav_buy_coins){

            Intent intent = new Intent(HomeActivity.this, BuyCoinsActivity.class);
            startActivity(intent);

        }
        else if(id == R.id.nav_vip_account){

            Intent intent = new Intent(HomeActivity.this, VIPActivity.class);
            startActivity(intent);

        }
        else if(id == R.id.nav_watch_rewarded_ads){

            // An ad plays only when one has finished loading. Otherwise the tap only closes the
            // drawer.
            if(mAd.isLoaded()){
                mAd.show();
            }

        }
        else if(id == R.id.nav_invite_friends){

            Intent intent = new Intent(HomeActivity.this, InvitesActivity.class);
            startActivity(intent);

        }
        else if(id == R.id.nav_fqa){

            Intent intent = new Intent(HomeActivity.this, FQAActivity.class);
            startActivity(intent);

        }
        else if(id == R.id.nav_rate_app){

            // The 3-star threshold decides which path RatingDialog takes after a rating. The form
            // callback ignores the feedback text it receives.
            RatingDialog ratingDialog = new RatingDialog.Builder(this)
                    .threshold(3F)
                    .playstoreUrl("https://play.google.com/store/apps/details?id=com.belrario.uchannelpremium")
                    .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                        @Override
                        public void onFormSubmitted(String feedback) {
                        }
                    }).build();

            ratingDialog.show();

        }
        else if(id == R.id.nav_feedback){

            // The body starts with the user's own email address. The message/rfc822 type and the
            // chooser narrow the choice to apps that can send email.
            String email_add = firebaseAuth.getCurrentUser().getEmail();
            String email_subject = "RE:com.belrario.uchannelpremium";
            String email_text = "Dear Team,\n I'm " + email_add;

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@appmaker.example"});
            intent.putExtra(Intent.EXTRA_SUBJECT, email_subject);
            intent.putExtra(Intent.EXTRA_TEXT, email_text);

            intent.setType("message/rfc822");
            startActivity(Intent.createChooser(intent, "Choose the Email Client to make the request :"));

        }
        else if(id == R.id.nav_log_out){

            logOut();

        }
        else if(id == R.id.nav_privacy_policies){

            // The privacy page opens in whatever app handles ACTION_VIEW for a web URI.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://appmaker.example/privacy"));
            startActivity(intent);

        }
        else if(id == R.id.nav_bid_center){

            Intent intent = new Intent(HomeActivity.this, BidActivity.class);
            startActivity(intent);

        }

        // The drawer is looked up again by id; it is the same view as mDrawerLayout.
        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     *bottom navigation bar (view, profile, camp, sub)
     *
     * Menu view(item)
     */
    private BottomNavigationView.OnNavigationItemSelectedListener b_navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {

                // Each tab follows the same steps. It disables the tapped item and enables the
                // other three, so the current tab cannot be tapped again to rebuild its fragment.
                // It then starts the loading dialog, replaces the fragment and schedules the
                // dialog's dismissal. The lint suppression covers switching on R.id values, which
                // lint does not treat as constants.
                @SuppressLint("NonConstantResourceId")
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                    Fragment selectedFragment = null;

                    switch (item.getItemId()){
                        case R.id.nav_camp:
                            // Disabling the item blocks a second tap on the campaign tab until
                            // another tab is chosen.
                            item.setEnabled(false);
                            uncancellableloading.startLoadingDialog();

                            BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_nav_view);
                            bottomNavigationView.getMenu().findItem(R.id.nav_sub).setEnabled(true);
                            bottomNavigationView.getMenu().findItem(R.id.nav_profile).setEnabled(true);
                            bottomNavigationView.getMenu().findItem(R.id.nav_view).setEnabled(true);

                            selectedFragment = new CampaignFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.Fragment_container_bottom, selectedFragment).commit();

                            // A Handler made with no looper argument posts to the thread it was
                            // created on. That is the main thread here, so the dismissal runs on
                            // the UI thread.
                            final Handler handler = new Handler();
                            final Runnable r = new Runnable() {
                                public void run() {
                                    uncancellableloading.dismissDialog();
                                }
                            };

                            // 10000 ms is 10 seconds. The dialog closes after that time whether or
                            // not the fragment has finished loading.
                            handler.postDelayed(r, 10000);

                            break;
                        case R.id.nav_sub:
                            // The same steps as the campaign tab, for the subscribe tab.
                            item.setEnabled(false);
                            uncancellableloading.startLoadingDialog();

                            BottomNavigationView bottomNavigationView1 = findViewById(R.id.bottom_nav_view);
                            bottomNavigationView1.getMenu().findItem(R.id.nav_camp).setEnabled(true);
                            bottomNavigationView1.getMenu().findItem(R.id.nav_profile).setEnabled(true);
                            bottomNavigationView1.getMenu().findItem(R.id.nav_view).setEnabled(true);

                            selectedFragment = new SubscribeFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.Fragment_container_bottom, selectedFragment).commit();

                            final Handler handler1 = new Handler();
                            final Runnable r1 = new Runnable() {
                                public void run() {
                                    uncancellableloading.dismissDialog();
                                }
                            };

                            handler1.postDelayed(r1, 10000);

                            break;

                        case R.id.nav_view:
                            // The same steps for the view tab. Here the campaign, profile and
                            // subscribe items are enabled again.
                            item.setEnabled(false);
                            uncancellableloading.startLoadingDialog();

                            BottomNavigationView bottomNavigationView2 = findViewById(R.id.bottom_nav_view);
                            bottomNavigationView2.getMenu().findItem(R.id.nav_camp).setEnabled(true);
                            bottomNavigationView2.getMenu().findItem(R.id.nav_profile).setEnabled(true);
                            bottomNavigationView2.getMenu().findItem(R.id.nav_sub).setEnabled(true);

                            selectedFragment = new ViewFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.Fragment_container_bottom, selectedFragment).commit();

                            final Handler handler2 = new Handler();
                            final Runnable r2 = new Runnable() {
                                public void run() {
                                    uncancellableloading.dismissDialog();
                                }
                            };

                            handler2.postDelayed(r2, 10000);

                            break;

                        case R.id.nav_profile:
                            // The same steps for the profile tab. This is the last case, so any
                            // other id leaves selectedFragment null and commits nothing.
                            item.setEnabled(false);
                            uncancellableloading.startLoadingDialog();

                            BottomNavigationView bottomNavigationView3 = findViewById(R.id.bottom_nav_view);
                            bottomNavigationView3.getMenu().findItem(R.id.nav_sub).setEnabled(true);
                            bottomNavigationView3.getMenu().findItem(R.id.nav_camp).setEnabled(true);
                            bottomNavigationView3.getMenu().findItem(R.id.nav_view).setEnabled(true);

                            selectedFragment = new MyProfileFragment();
                            getSupportFragmentManager().beginTransaction().replace(R.id.Fragment_container_bottom, selectedFragment).commit();

                            final Handler handler3 = new Handler();
                            final Runnable r3 = new Runnable() {
                                public void run() {
                                    uncancellableloading.dismissDialog();
                                }
                            };

                            handler3.postDelayed(r3, 10000);

                            break;
                    }
                    // Shows the toolbar's drawer button again after every tab change, including
                    // ids that match no case.
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                    // Returning true tells BottomNavigationView to mark the tapped item as
                    // selected.
                    return  true;
                }
            };

    //On back pressed
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise it asks whether to sign out, so back never
        // finishes this activity directly.
        DrawerLayout drawerLayout = findViewById(R.id.drawerLayout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else {

                AlertDialog.Builder dg = new AlertDialog.Builder(this);
                // The dialog cannot be cancelled, so the user must choose Yes, which calls logOut,
                // or No, which only closes the dialog.
                dg.setMessage("Do you want to Sign Out?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logOut();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = dg.create();
                alertDialog.show();
        }
    }//on back pressed.

    /**
     *Navigation Drawer
     * Menu
     * log out
     */

    public void logOut(){
        // Firebase sign-out happens first, whatever the Google result. Only a successful Google
        // sign-out moves the user to LoginActivity.
        FirebaseAuth.getInstance().signOut();
        // A client built with DEFAULT_SIGN_IN options is used to clear the app's Google sign-in
        // state. The next Google sign-in then does not reuse the previous account.
        GoogleSignInOptions gsi = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).build();
        GoogleSignInClient gsc = GoogleSignIn.getClient(this, gsi);

        gsc.signOut().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
                startActivity(intent);
                // finish removes this activity from the back stack, so Back from LoginActivity
                // does not return here.
                finish();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the user stays on this screen, but Firebase is already signed out by
                // that point.
                Toast.makeText(HomeActivity.this, "Connection Failed! Please try again", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     *Navigation Drawer
     * Watch ads
     * reward add function
     */
    private RewardedVideoAdListener rewardedAds = new RewardedVideoAdListener() {
        // Only the closed, completed and rewarded events act. The other callbacks are left empty.
        @Override
        public void onRewardedVideoAdLoaded() {

        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            // Requests the next ad as soon as the current one closes, so the drawer entry has one
            // ready for the next tap.
            loadRewardedVideoAd();

        }

        @Override
        public void onRewarded(RewardItem rewardItem) {

            // Both fields must already hold whole-number text. For example, accountBalance "120"
            // plus CPDR "10" gives 130. Integer.valueOf throws if either field is still null.
            int balance = Integer.valueOf(accountBalance) + Integer.valueOf(CPDR);

            // The user's registry document is keyed by their email, the same key loadingData
            // reads.
            DocumentReference documentReference = FirebaseFirestore.getInstance().collection("UserRegistry").document(FirebaseAuth.getInstance().getCurrentUser().getEmail());
            Map<String, Object> user = new HashMap<>();
            // update changes only AccountBalance and fails if the document does not exist.
            // accountBalance and the top bar are not changed here; they change only when
            // loadingData runs again, as in onResume.
            user.put("AccountBalance", balance);

            documentReference.update(user).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(HomeActivity.this, "Connection Failed! Please try again", Toast.LENGTH_SHORT).show();
                }
            });

        }

        @Override
        public void onRewardedVideoAdLeftApplication() {

        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int i) {

        }

        @Override
        public void onRewardedVideoCompleted() {
            // The load is also requested on completion. loadRewardedVideoAd's isLoaded check stops
            // a second request from replacing an ad that is already loaded.
            loadRewardedVideoAd();

        }

    };

    /**
     * Requests a new ad only when none is ready.
     */
    private void loadRewardedVideoAd() {

        if(!mAd.isLoaded()){
            mAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
        }

    }

    /**
     * Loading data on life cycle
     */
    @Override
    protected void onStart() {
        // Does no work beyond the base class. The data is refreshed in onResume instead.
        super.onStart();

    }

    @Override
    protected void onResume() {
        // Every resume, including the first one after onCreate and each return from another
        // screen, starts the dialog and reruns the read chain.
        super.onResume();
        uncancellableloading.startLoadingDialog();
        loadingData();
    }

    /**
     * Reads the user's registry document. If the document has fields, the balance is shown and
     * findingCPDR runs. An empty document logs out, and a missing document shows a toast and is
     * read again. A failed task shows a toast here, and because a failed Task also calls its
     * failure listener, it then logs out as well.
     */
    public void loadingData(){

        fStore.collection("UserRegistry")
                .document(firebaseAuth.getCurrentUser().getEmail())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            if (documentSnapshot.exists()) {

                                Map user = documentSnapshot.getData();

                                if(user.isEmpty()){
                                    Toast.makeText(HomeActivity.this, "Something went wrong and you are logging out. Please later try again", Toast.LENGTH_SHORT).show();
                                    logOut();
                                }
                                else{
                                    // Firestore returns a whole-number field as a Long, so a
                                    // stored 150 becomes "150". That text is what onRewarded later
                                    // parses.
                                    accountBalance = user.get("AccountBalance").toString();

                                    balance_top_bar.setText(accountBalance);

                                    findingCPDR();

                                }

                            } else {
                                Toast.makeText(HomeActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                                // Each retry is a new asynchronous read issued from the callback,
                                // so the call stack does not grow.
                                loadingData();

                            }

                        } else {
                            Toast.makeText(HomeActivity.this, "Please check your internet connection", Toast.LENGTH_SHORT).show();

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(HomeActivity.this, "Something went wrong and you are logging out", Toast.LENGTH_SHORT).show();
                logOut();
            }
        });


    }//loading Data function end here.

    /**
     * Reads the single CoinsPerDailyRewards/CPDR document. The first read with data stores CPDR,
     * dismisses the loading dialog and moves on to checkdynamicupdates. A missing document, an
     * empty document or an unsuccessful task reads it again.
     */
    public void findingCPDR(){

        fStore.collection("CoinsPerDailyRewards")
                .document("CPDR")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {

                        Map data = documentSnapshot.getData();

                        if(data.isEmpty()){
                            Toast.makeText(HomeActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();
                            findingCPDR();
                        }
                        else{
                            // The stored CPDR value, for example "10", is the amount onRewarded
                            // adds to the balance for each reward.
                            CPDR = data.get("CPDR").toString();
                            uncancellableloading.dismissDialog();

                            checkdynamicupdates();

                        }

                    } else {
                        findingCPDR();
                    }

                } else {
                    findingCPDR();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed Task also reaches onComplete as unsuccessful, so this toast comes with
                // a retry from that callback.
                Toast.makeText(HomeActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads LatestUpdate/update, which has three fields: MSG, update and package. A value of 0 in
     * update does nothing and 1 shows the update dialog. Any other value, a missing document, an
     * empty document or an unsuccessful task reads the document again.
     */
    public void checkdynamicupdates(){

        fStore.collection("LatestUpdate")
                .document("update")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            if (documentSnapshot.exists()) {

                                Map data = documentSnapshot.getData();

                                if(data.isEmpty()){
                                    Toast.makeText(HomeActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();
                                    checkdynamicupdates();
                                }
                                else{

                                    String MSGS = data.get("MSG").toString();
                                    String updateno = data.get("update").toString();
                                    String packageid = data.get("package").toString();


                                    // The Integer is unboxed for ==, so this compares values. For
                                    // example, "1" equals 1 and leads to the dialog branch.
                                    if(Integer.valueOf(updateno) == 0){

                                    }
                                    else if(Integer.valueOf(updateno) == 1){
                                        //alert
                                        AlertDialog.Builder adg = new AlertDialog.Builder(HomeActivity.this);
                                        // The dialog can be dismissed with Back or an outside tap.
                                        // Its only button is the update button.
                                        adg.setCancelable(true);
                                        adg.setTitle("New Update!");
                                        adg.setMessage(MSGS + "\n(please ignore this, if already updated)");

                                        adg.setPositiveButton("Update Me", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // A market: URI asks the installed store app to open
                                                // the details page for packageid. The user is then
                                                // signed out and sent to the login screen.
                                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse("market://details?id=" + packageid));
                                                startActivity(intent);

                                                logOut();

                                            }
                                        });

                                        AlertDialog alertDialog = adg.create();
                                        alertDialog.show();
                                    }
                                    else{
                                        checkdynamicupdates();
                                    }

                                }

                            } else {
                                checkdynamicupdates();
                            }

                        } else {
                            checkdynamicupdates();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(HomeActivity.this, "Please wait...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Runs only from onCreate and needs the launching intent to carry extras, because getExtras is
     * dereferenced here.
     */
    public void NewUserLoadingData(){

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // When the key is missing, the empty-string default applies. A null or missing value never
        // counts as a new user, because the check compares against "true".
        istheUserNew = bundle.getString("NewUser", "");

        if("true".equals(istheUserNew)){
            // A new user sees 0 right away, and the dialog is dismissed without waiting for the
            // Firestore reads.
            balance_top_bar.setText("0");
            uncancellableloading.dismissDialog();
        }

    }



}
