/*
 * Manages cloud backups of the app's data, but only for premium users who are signed in through
 * Google and Firebase. updateUi picks one of four views: a premium prompt, a sign-in button, a
 * loading spinner while loadBackups queries Firestore, or the list of backup slots with a sign-out
 * button. After sign-in, onActivityResult takes the Google account with request code 91 and
 * exchanges its ID token for a Firebase credential. The confirmRestore, confirmDelete and
 * confirmBackup methods show dialogs whose listeners receive the slot position and slot listener.
 * checkCompletion finishes the activity with CLOUD_SYNC_DONE only when both ready flags are set
 * and errorMessage is empty.
 */
package com.fendefen.sobertime;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.fendefen.sobertime.adapters.BackupAdapter;
import com.fendefen.sobertime.adapters.BackupSlotListener;
import com.fendefen.sobertime.models.BackupSlot;
import com.fendefen.sobertime.models.RequestCodes;
import com.fendefen.sobertime.data.EntitlementStore;
import com.fendefen.sobertime.helpers.ThemeHelper;

import java.util.ArrayList;
import java.util.Date;

public class CloudActivity extends AppCompatActivity {

    FirebaseAuth firebaseAuth;
    FirebaseFirestore firestore;
    FirebaseStorage storage;
    FirebaseUser firebaseUser;
    ProgressBar progressBar;
    LinearLayout signedInLayout;
    LinearLayout signInLayout;
    LinearLayout backupsLayout;
    LinearLayout premiumLayout;

    GoogleSignInClient googleSignInClient;
    /**
     * Must match the request code used when the sign-in intent is started, or onActivityResult
     * ignores the result.
     */
    int signInRequestCode = 91;
    ArrayList<BackupSlot> backupSlots;
    /**
     * Sets both the number of placeholder slots created and the Firestore query limit, so no more
     * than three slots are ever fetched.
     */
    private int slotCount = 3;
    /**
     * checkCompletion finishes only when both of these are true.
     */
    boolean sessionReady;
    boolean backupsReady;
    /**
     * Any non-empty value makes checkCompletion show the connection error instead of finishing.
     */
    String errorMessage = "";
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Load the theme
        ThemeHelper.applyTheme(this);
        // Initialized before updateUi reads isPremium below.
        EntitlementStore.initialize(this);

        setContentView(R.layout.activity_cloud);

        // Get a handle to controls
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.cloud_title);
        progressBar = findViewById(R.id.progressBar);
        signedInLayout = findViewById(R.id.llSignOut);
        signInLayout = findViewById(R.id.llSignIn);
        backupsLayout = findViewById(R.id.llBackups);
        premiumLayout = findViewById(R.id.llPremium);

        // Get an instance of Firebase services
        firestore = FirebaseFirestore.getInstance();
        storage = FirebaseStorage.getInstance();

        // Get storage for preferences
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesEditor = preferences.edit();

        // Configure Google Sign in
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);

        // Get info about who is signed in
        firebaseAuth = FirebaseAuth.getInstance();
        // This is null when no one is signed in to Firebase, which makes updateUi show the sign-in
        // view.
        firebaseUser = firebaseAuth.getCurrentUser();

        // Decide which UI to display
        updateUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Take some action based on the selected menu item
        switch (item.getItemId())
        {
            case android.R.id.home:
                // This returns true for every item, so no menu selection reaches the superclass
                // handler.
                super.onBackPressed();
                break;
        }
        return true;
    }

    // Called after the Google sign in completes. We pick up the Google authentication result, then
    // ask Firebase to authenticate
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results matching signInRequestCode are handled here; others just go to super.
        super.onActivityResult(requestCode,resultCode,data);

        // Did the Google sign-in complete?
        if(requestCode==signInRequestCode) {
            // getResult throws ApiException when the sign-in failed or was cancelled, which leads
            // to the failure snackbar instead of the Firebase step.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);

            try
            {
                // Get the Google sign-in result object
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.google_sign_in_failed), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An error takes precedence over the ready flags. When there is no error and either flag is
     * still false, the method does nothing.
     */
    final void checkCompletion() {

        // Did we get an error?
        if (!errorMessage.equals(""))
        {
            Snackbar.make(findViewById(android.R.id.content), getString(R.string.unable_connect_cloud), Snackbar.LENGTH_SHORT).show();
        }
        else {
            // When we're done, report back to the caller
            if (sessionReady && backupsReady) {

                // We're done
                setResult(RequestCodes.CLOUD_SYNC_DONE);
                finish();
            }
        }
    }

    /**
     * Needs firebaseUser to be non-null; updateUi only calls this after that check. It reads up to
     * slotCount documents from the Slots subcollection under the user's uid in the Backups
     * collection, then hands the result to LoadBackupsListener.
     */
    final void loadBackups() {

        // Hide all other UI
        signInLayout.setVisibility(View.GONE);
        signedInLayout.setVisibility(View.GONE);
        backupsLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Create empty placeholder slots. We need these in case some backup slots don't exist yet
        backupSlots = new ArrayList<BackupSlot>();
        // The placeholders are numbered 1 to slotCount. Each is marked unused, with database
        // version 1, an empty file name and the current time, so every slot has a row even when
        // Firestore holds no document for it.
        for(int idx = 0; idx < slotCount; idx++) {
            BackupSlot backupSlot = new BackupSlot();
            backupSlot.isUsed = false;
            backupSlot.slot = idx + 1;
            backupSlot.databaseVersion = 1;
            backupSlot.file = "";
            backupSlot.timestamp = org.joda.time.DateTime.now();
            backupSlots.add(backupSlot);
        }

        // Load the backups from Firebase
        firestore.collection("Backups").document(firebaseUser.getUid()).collection("Slots").limit(slotCount).get().addOnCompleteListener(new LoadBackupsListener(this));
    }

    /**
     * The checks run in a fixed order: premium, then signed in, then backups loaded. Calling this
     * again after any of those changes moves the screen to the next view.
     */
    final void updateUi() {

        // Hide the progress bar
        progressBar.setVisibility(View.GONE);
        BackupAdapter backupAdapter;
        // Premium is checked first, so a signed-in user without premium still sees only the
        // premium prompt.
        if (!EntitlementStore.isPremium()) {

            // User isn't premium; show them a premium button
            signInLayout.setVisibility(View.GONE);
            signedInLayout.setVisibility(View.GONE);
            backupsLayout.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.VISIBLE);

            Button premiumButton = premiumLayout.findViewById(R.id.btnPremium);
            premiumButton.setOnClickListener(new PremiumClickListener(this));
        } else if (firebaseUser == null) {
            // User isn't signed in; show them the sign-in UI
            signInLayout.setVisibility(View.VISIBLE);
            signedInLayout.setVisibility(View.GONE);
            backupsLayout.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.GONE);
            Button signInButton = signInLayout.findViewById(R.id.btnSignIn);
            signInButton.setOnClickListener(new SignInClickListener(this));
        }
        else if (backupSlots == null) {
            // Pull the backup slots from Firebase
            loadBackups();
        }
        else
        {
            // Populate the backup slots recycler view
            signedInLayout.setVisibility(View.VISIBLE);
            backupsLayout.setVisibility(View.VISIBLE);
            signInLayout.setVisibility(View.GONE);
            premiumLayout.setVisibility(View.GONE);
            // Each call builds a new adapter over the current backupSlots list.
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            backupAdapter = new BackupAdapter(this, backupSlots);
            recyclerView.setAdapter(backupAdapter);

            // Update the signed in text
            String signedInAs = firebaseUser.getEmail();
            // Falls back to the display name when the account has no email or an empty one.
            if (signedInAs == null || signedInAs.equals(""))
            {
                signedInAs = firebaseUser.getDisplayName();
            }
            TextView signedInAsText = signedInLayout.findViewById(R.id.tvSignedInAs);
            // This replaces the "[name]" marker in the view's current text. Once it has been
            // replaced, later calls find no marker and leave the first name in place.
            signedInAsText.setText(signedInAsText.getText().toString().replace("[name]", signedInAs));

            // Wire up the "sign out" button onClick handler
            Button signOutButton = signedInLayout.findViewById(R.id.btnSignOut);
            signOutButton.setOnClickListener(new SignOutClickListener(this));
        }
    }

    /**
     * The dialog's Yes listener gets the slot position and slot listener so it can act on the
     * chosen slot; Cancel gets only the activity.
     */
    public void confirmRestore(int position, final BackupSlotListener slotListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Confirm);
        builder.setMessage(this.getString(R.string.restore_confirm));
        builder.setPositiveButton(R.string.Yes, new RestoreConfirmListener(this, slotListener, position));
        builder.setNegativeButton(R.string.Cancel, new RestoreCancelListener(this));
        builder.create().show();
    }

    public void confirmDelete(int position, final BackupSlotListener slotListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Confirm);
        builder.setMessage("Are you sure you want to delete this backup?");
        builder.setPositiveButton(R.string.Yes, new DeleteConfirmListener(this, slotListener, position));
        builder.setNegativeButton(R.string.Cancel, new DeleteCancelListener(this));
        builder.create().show();
    }

    /**
     * The ID token exists only because requestIdToken was set on the sign-in options; no access
     * token is passed. The completion listener is tied to this activity, so the Tasks API drops it
     * when the activity stops.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {

        // Create a Firebase auth credential object using the token provided by Google
        AuthCredential credential = GoogleAuthProvider.getCredential(account.getIdToken(), null);

        // Sign in to firebase using the credentials object we just created
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new SignInCompleteListener(this));
    }

    public void confirmBackup(int position, final BackupSlotListener slotListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Confirm);
        builder.setMessage("Do you want to back up your data and settings to this slot?\n\nNote: Images won't be backed up");
        builder.setPositiveButton(R.string.Yes, new BackupConfirmListener(this, slotListener, position));
        builder.setNegativeButton(R.string.Cancel, new BackupCancelListener(this));
        builder.setInverseBackgroundForced(true);
        builder.create().show();
    }

    /**
     * A null snapshot, or any missing field, leaves that value as the new BackupSlot sets it. The
     * slot number is not read from the document.
     */
    BackupSlot toBackupSlot(DocumentSnapshot documentSnapshot) {

        // Convert a Firestore document into a backup slot
        BackupSlot backupSlot = new BackupSlot();
        if (documentSnapshot != null) {
            if (documentSnapshot.contains("isUsed")) {
                try {
                    // getBoolean returns a Boolean; a null or wrong-typed value throws here and is
                    // treated as unused.
                    backupSlot.isUsed = documentSnapshot.getBoolean("isUsed");
                } catch (Exception e) {
                    backupSlot.isUsed = false;
                }
            }
            if (documentSnapshot.contains("timestamp")) {
                // Firestore timestamps hold seconds plus nanoseconds. Only the seconds are used,
                // scaled to milliseconds, so 1,700,000,000 seconds becomes 1,700,000,000,000 ms
                // and any sub-second part is dropped.
                Date gmtDate = new Date(documentSnapshot.getTimestamp("timestamp").getSeconds()*1000L);
                backupSlot.timestamp = new org.joda.time.DateTime(gmtDate);
            }
            if (documentSnapshot.contains("file")) {
                backupSlot.file = documentSnapshot.getString("file");
            }
            if (documentSnapshot.contains("databaseVersion")) {
                try {
                    // A null or non-numeric value throws on conversion and falls back to version
                    // 1.
                    backupSlot.databaseVersion = documentSnapshot.getLong("databaseVersion");
                } catch (Exception e) {
                    backupSlot.databaseVersion = 1;
                }
            }
        }
        return backupSlot;
    }
}
