/*
 * Tests the three states of CloudActivity: the premium panel when nothing is bought, the sign-in
 * panel once cloud is granted, and the backup slot list after a Google sign-in. signIn answers the
 * sign-in request the activity starts, and confirm presses a slot button and accepts its dialog.
 * The slot test writes a database with TestDb, then backs up, reopens, restores after emptying the
 * addictions table, and deletes, checking each step on a freshly opened activity.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.fendefen.sobertime.dal.AppDatabase;
import com.fendefen.sobertime.data.EntitlementStore;
import com.fendefen.sobertime.models.RequestCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class CloudActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // EntitlementStore is initialised before every test; each test then sets what counts as
        // bought with its own grant call.
        EntitlementStore.initialize(app);
    }

    private static CloudActivity open() {
        CloudActivity activity = Robolectric.buildActivity(CloudActivity.class).setup().get();
        // Loading runs through the main looper, so the looper is drained before the caller reads
        // any views.
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    // Answers the Google sign-in as its hub activity does.
    private static void signIn(CloudActivity activity, Intent answer) {
        activity.findViewById(R.id.btnSignIn).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // 91 is the request code the sign-in start must use; any other code means the button
        // started something else.
        assertEquals(91, request.requestCode);
        // An empty Intent carries no account and counts as a failed sign-in. Passing the account
        // and RESULT_SUCCESS extras makes the sign-in succeed.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
        idle();
    }

    private static View slotRow(CloudActivity activity, int position) {
        // getChildAt counts laid-out rows, so position matches the slot index only while every row
        // is on screen.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private static void confirm(View button) {
        button.performClick();
        // Backup, restore and delete each ask first, and only the positive button goes on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void unpaidOnlyThePremiumPanelShows() {
        CloudActivity activity = open();
        assertEquals(View.VISIBLE, visibility(activity, R.id.llPremium));
        assertEquals(View.GONE, visibility(activity, R.id.llSignIn));
        activity.findViewById(R.id.btnPremium).performClick();
        // The premium button starts IAPActivity.
        assertEquals(IAPActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedGoogleSignInShowsItsSnackbar() {
        EntitlementStore.grantCloud();
        CloudActivity activity = open();
        assertEquals(View.VISIBLE, visibility(activity, R.id.llSignIn));
        signIn(activity, new Intent());
        // After the failure the sign-in panel is still shown.
        assertTrue(TestViews.hasText(activity.getWindow().getDecorView(), "Google sign-in failed."));
        assertEquals(View.VISIBLE, visibility(activity, R.id.llSignIn));
    }

    @Test
    public void signedInSlotsBackUpRestoreAndDelete() throws Exception {
        SQLiteDatabase db = TestDb.create(app);
        TestDb.addAddiction(db, "a1", "Smoking", ZonedDateTime.now(), "summary");
        db.close();
        // The bundle grant alone is enough to reach the backup list.
        EntitlementStore.grantBundle();
        CloudActivity activity = open();
        signIn(activity, new Intent()
                .putExtra("googleSignInAccount", GoogleSignInAccount.createDefault())
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS));

        assertEquals(View.VISIBLE, visibility(activity, R.id.llBackups));
        assertEquals("Signed in as Local user", ((TextView) activity.findViewById(R.id.tvSignedInAs)).getText().toString());
        // Three slots are listed, used or empty.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        confirm(slotRow(activity, 1).findViewById(R.id.btnBackup));
        assertTrue(activity.backupSlots.get(1).isUsed);
        // A used slot shows a time instead of Empty.
        assertFalse(((TextView) slotRow(activity, 1).findViewById(R.id.tvSlotTime)).getText().toString().equals("Empty"));

        // Opened again, the slot loads from its document.
        CloudActivity again = open();
        assertTrue(again.backupSlots.get(1).isUsed);
        assertFalse(again.backupSlots.get(0).isUsed);

        // unified.db is opened directly and its addictions table emptied, so finding a1 again
        // proves the restore wrote it back.
        db = SQLiteDatabase.openDatabase(app.getDatabasePath("unified.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.delete("addictions", null, null);
        db.close();
        confirm(slotRow(again, 1).findViewById(R.id.btnRestore));
        assertEquals("Smoking", new AppDatabase(app).getAddictionById("a1").name);
        // A restore finishes the activity with CLOUD_SYNC_DONE as its result code.
        assertEquals(RequestCodes.CLOUD_SYNC_DONE, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());

        CloudActivity third = open();
        String file = third.backupSlots.get(1).file;
        confirm(slotRow(third, 1).findViewById(R.id.btnDelete));
        assertFalse(third.backupSlots.get(1).isUsed);
        // The slot's file name is read before the delete, because the slot is then reset. The file
        // must be gone from the storage-standin folder under files.
        assertFalse(new File(new File(app.getFilesDir(), "storage-standin"), file).exists());
        // A fresh activity shows that the empty slot is read back from storage and not only held
        // in memory.
        assertFalse(open().backupSlots.get(1).isUsed);
    }
}
