/*
 * Drives AddictionActivity through Robolectric and checks the add and edit form against what
 * AppDatabase reads back afterwards. Most tests start with addNew, which fills a new form, taps
 * done and returns the saved id from the result intent. Later steps reopen the activity with that
 * id or query AppDatabase directly. The last test works the date, time, display-mode and
 * heading-type pickers and checks both the button labels and the activity's addiction fields.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fendefen.sobertime.dal.AppDatabase;
import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.Goal;
import com.fendefen.sobertime.models.RequestCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddictionActivityTest {

    /**
     * Robolectric's application context. Every intent and every AppDatabase built in these tests
     * uses it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private AddictionActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // before the test touches them.
        return Robolectric.buildActivity(AddictionActivity.class, intent).setup().get();
    }

    private static String text(AddictionActivity activity, int id) {
        return ((Button) activity.findViewById(id)).getText().toString();
    }

    private String addNew(String name) {
        // With isNew and isFirst both true, the activity opens an empty form. Only name, spend and
        // currency are typed, so every other saved field is the form's default.
        AddictionActivity activity = open(new Intent(app, AddictionActivity.class).putExtra("isNew", true).putExtra("isFirst", true));
        ((EditText) activity.findViewById(R.id.etName)).setText(name);
        ((EditText) activity.findViewById(R.id.etSpend)).setText("12.5");
        ((EditText) activity.findViewById(R.id.etCurrency)).setText("€");
        // Tapping done saves the form. The result code tells an add from an edit, and the result
        // intent carries the new id under adcID.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(RequestCodes.ADD_ADDICTION, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("adcID");
    }

    @Test
    public void aNewAddictionIsSavedWithItsDefaultGoalsWhereAppDatabaseReadsIt() {
        String id = addNew("Smoking");

        AppDatabase db = new AppDatabase(app);
        Addiction saved = db.getAddictionById(id);
        assertEquals("Smoking", saved.name);
        assertEquals(12.5, saved.spend, 0);
        assertEquals("summary", saved.displayMode);
        assertEquals("app:bg_mountain_road", saved.background);
        List<Goal> goals = db.getGoalsForAddiction(id);
        // A new addiction gets 13 default goals. The first lasts 300 seconds (5 minutes). The
        // thirteenth lasts 365 × 24 × 60 × 60 = 31,536,000 seconds, one year, and has
        // incrementalId 13.
        assertEquals(13, goals.size());
        assertEquals(300, goals.get(0).duration);
        assertEquals(365 * 24 * 60 * 60, goals.get(12).duration);
        assertEquals(13, goals.get(12).incrementalId);
    }

    @Test
    public void aStoredAddictionOpensFilledInAndSavesTheEdit() {
        String id = addNew("Smoking");
        // Opening with adcID and no isNew extra loads the stored row, so the fields should show
        // what addNew typed.
        AddictionActivity activity = open(new Intent(app, AddictionActivity.class).putExtra("adcID", id));
        EditText name = activity.findViewById(R.id.etName);
        assertEquals("Smoking", name.getText().toString());
        // The spend saved as the double 12.5 comes back as the text 12.5.
        assertEquals("12.5", ((EditText) activity.findViewById(R.id.etSpend)).getText().toString());
        assertEquals("€", ((EditText) activity.findViewById(R.id.etCurrency)).getText().toString());

        name.setText("Cigarettes");
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertEquals(RequestCodes.EDIT_ADDICTION, shadowOf(activity).getResultCode());
        assertEquals("Cigarettes", new AppDatabase(app).getAddictionById(id).name);
        // The edit keeps the same 13 goals and adds no second default set.
        assertEquals(13, new AppDatabase(app).getGoalsForAddiction(id).size());
    }

    @Test
    public void anEmptyNameSavesNothing() {
        AddictionActivity activity = open(new Intent(app, AddictionActivity.class).putExtra("isNew", true));
        // With no name typed, done neither finishes the activity nor stores any addiction.
        shadowOf(activity).clickMenuItem(R.id.action_done);
        assertFalse(activity.isFinishing());
        assertEquals(0, new AppDatabase(app).getAllAddictions().size());
    }

    @Test
    public void pickedDateTimeDisplayModeAndHeadingTypeUpdateTheForm() {
        AddictionActivity activity = open(new Intent(app, AddictionActivity.class).putExtra("isNew", true));

        activity.findViewById(R.id.btnCleanDate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March. The saved cleanDate counts months from
        // one and reads 3.
        date.updateDate(2021, 2, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pick is handled through the main looper, so the looper is drained before the field
        // and the label are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, activity.addiction.cleanDate.getDayOfMonth());
        assertEquals(3, activity.addiction.cleanDate.getMonthOfYear());
        assertTrue(text(activity, R.id.btnCleanDate).contains("2021"));

        activity.findViewById(R.id.btnCleanTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(7, 5);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07:05", text(activity, R.id.btnCleanTime));

        assertEquals("Summary", text(activity, R.id.btnDisplayMode));
        activity.findViewById(R.id.btnDisplayMode).performClick();
        // Item 5 of the display-mode list is Total Days. The button label and the addiction's
        // displayMode enum change together.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals("Total Days", text(activity, R.id.btnDisplayMode));
        assertEquals(DisplayMode.Total_Days, activity.addiction.displayMode);

        // The heading text field stays hidden until item 0, a text heading, is chosen.
        assertEquals(View.GONE, activity.findViewById(R.id.etHeading).getVisibility());
        activity.findViewById(R.id.btnHeadingType).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Text heading", text(activity, R.id.btnHeadingType));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etHeading).getVisibility());
    }
}
