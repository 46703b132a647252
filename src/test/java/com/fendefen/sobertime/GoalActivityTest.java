/*
 * Tests the goal list in GoalActivity for addiction a1, which setUp writes with TestDb as clean
 * for five days with two goals of one day and ten days. open adds the adcID extra and drains the
 * main looper; select clicks a row; ok accepts the latest dialog and drains the looper again. The
 * tests add, edit and delete goals through dialogs and read each result back from AppDatabase.
 * They also check the share text and the log entry for an unknown id.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fendefen.sobertime.dal.AppDatabase;
import com.fendefen.sobertime.models.Goal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.ZonedDateTime;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoalActivityTest {

    /**
     * Seconds in a day, 86,400. Goal durations are stored in seconds.
     */
    private static final int DAY = 24 * 60 * 60;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SQLiteDatabase db = TestDb.create(app);
        TestDb.addAddiction(db, "a1", "Smoking", ZonedDateTime.now().minusDays(5), "summary");
        TestDb.addGoal(db, "g1", "a1", "Day one", DAY, 1);
        TestDb.addGoal(db, "g2", "a1", "Ten days", 10 * DAY, 2);
        db.close();
    }

    private GoalActivity open(Intent intent) {
        GoalActivity activity = Robolectric.buildActivity(GoalActivity.class, intent.putExtra("adcID", "a1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView list(GoalActivity activity) {
        return activity.findViewById(R.id.rvGoals);
    }

    private void select(GoalActivity activity, int row) {
        list(activity).getChildAt(row).performClick();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void goalsAreListedWithTheirProgress() {
        GoalActivity activity = open(new Intent(app, GoalActivity.class));
        assertEquals(2, list(activity).getAdapter().getItemCount());
        TextView progress = list(activity).getChildAt(1).findViewById(R.id.tvGoalProgress);
        // Five days clean against the ten-day goal gives 5 / 10 = 50.0%, shown after the goal's
        // length of 10.0 days.
        assertEquals("10.0 days · 50.0%", progress.getText().toString());
    }

    @Test
    public void addEditAndDeleteChangeTheGoalsAppDatabaseReads() {
        GoalActivity activity = open(new Intent(app, GoalActivity.class));
        AppDatabase db = new AppDatabase(app);

        shadowOf(activity).clickMenuItem(R.id.action_new);
        ((EditText) dialog().findViewById(R.id.etGoalName)).setText("A fortnight");
        ((EditText) dialog().findViewById(R.id.etGoalValue)).setText("14");
        // The value is typed in days, so 14 is stored as 14 × 86,400 = 1,209,600 seconds, and the
        // new goal is third in the list.
        ok();
        List<Goal> goals = db.getGoalsForAddiction("a1");
        assertEquals(3, goals.size());
        assertEquals(14 * DAY, goals.get(2).duration);
        assertEquals(3, list(activity).getAdapter().getItemCount());

        select(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        EditText days = dialog().findViewById(R.id.etGoalValue);
        // Editing shows the stored 86,400 seconds as 1.0 days.
        assertEquals("1.0", days.getText().toString());
        days.setText("2");
        ok();
        assertEquals(2 * DAY, db.getGoalsForAddiction("a1").get(0).duration);

        select(activity, 1);
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // Delete also asks first. Once it is done, the activity's addictions no longer find g2.
        ok();
        assertEquals(2, db.getGoalsForAddiction("a1").size());
        assertNull(activity.addictions.getGoal("g2"));
    }

    @Test
    public void sharingSendsTheReachedOrProgressText() {
        GoalActivity activity = open(new Intent(app, GoalActivity.class));
        select(activity, 0);
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The one-day goal is reached after five clean days, so it is shared as completed.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("I just completed my goal, Day one (1 day), in "));

        // The goal a notification names is shared as the screen opens.
        GoalActivity fromNotification = open(new Intent(app, GoalActivity.class).putExtra("goalToShare", "g2"));
        sent = shadowOf(fromNotification).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The ten-day goal is half done, so its text gives the percentage. The text ends with the
        // app's store id.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("I have reached 50.0% of my goal, Ten days (10 days), in "));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.fendefen.sobertime"));
    }

    @Test
    public void anUnknownAddictionIsLoggedWithoutACrash() {
        Robolectric.buildActivity(GoalActivity.class, new Intent(app, GoalActivity.class).putExtra("adcID", "gone")).setup();
        // An id with no row is logged under AnalyticsTracker with the given id and the ids that do
        // exist.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").stream()
                .anyMatch(log -> log.msg.equals("GoalActivity: GoalActivityADCNull = Provided ID:gone;Available IDs:a1;")));
    }
}
