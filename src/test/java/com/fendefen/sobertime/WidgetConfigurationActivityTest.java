/*
 * Drives the widget configuration screen under Robolectric. Each test sets up entitlements and,
 * where needed, a database through TestDb, then launches the activity with a widget id extra. It
 * then checks which panel is shown, which activity a button starts, and what Done writes. The
 * restore test runs IAPActivity's restore menu between two launches of the screen, so the second
 * launch sees an entitlement the first lacked. The save tests read the stored row back through
 * AppDatabase, and one lets the main looper run so the drawn widget can be checked too.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.fendefen.sobertime.data.EntitlementStore;
import com.fendefen.sobertime.helpers.UnlockStatus;
import com.fendefen.sobertime.models.Widget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.ZonedDateTime;

import c.a.a.a.c_2;

@RunWith(RobolectricTestRunner.class)
public class WidgetConfigurationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        // The shadow lets tests create widgets bound to WidgetProvider and read back the view the
        // provider drew for an id.
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Runs before every test body, so it precedes each grant and each UnlockStatus.load below.
        EntitlementStore.initialize(app);
    }

    /**
     * Robolectric's setup() takes the activity through create, start and resume. The views are
     * laid out by the time the caller looks them up.
     */
    private WidgetConfigurationActivity configure(int appWidgetId) {
        Intent intent = new Intent(app, WidgetConfigurationActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        return Robolectric.buildActivity(WidgetConfigurationActivity.class, intent).setup().get();
    }

    /**
     * The grant comes first, so the status that load reads already includes the widget
     * entitlement.
     */
    private void unlock() {
        EntitlementStore.grantWidget();
        UnlockStatus.load(app);
    }

    @Test
    public void unpaidShowsTheLockedPanelWhoseUnlockOpensPurchases() {
        // No grant has been made, so the loaded status is locked.
        UnlockStatus.load(app);
        WidgetConfigurationActivity activity = configure(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llLocked).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llConfig).getVisibility());
        activity.findViewById(R.id.btnUnlock).performClick();
        // The shadow records started intents instead of launching them; the class name shows where
        // the unlock button leads.
        assertEquals(IAPActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWidgetPurchaseRestoredInIAPActivityShowsTheSettingsNextTime() throws Exception {
        // One addiction is stored, so the first launch shows the locked panel rather than the
        // no-addictions panel.
        SQLiteDatabase db = TestDb.create(app);
        TestDb.addAddiction(db, "a1", "Smoking", ZonedDateTime.now(), "summary");
        db.close();
        UnlockStatus.load(app);
        assertEquals(View.VISIBLE, configure(1).findViewById(R.id.llLocked).getVisibility());

        // From here the purchases query of c_2 reports the widget product with state 0, which its
        // code treats as purchased.
        c_2.setTestPurchase("com.fendefen.sobertime.widget", 0);
        IAPActivity iap = Robolectric.buildActivity(IAPActivity.class).setup().get();
        shadowOf(iap).clickMenuItem(R.id.action_restore);
        // Restore asks for confirmation; the positive button carries on, and idling the main
        // looper runs the work it posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase list in c_2 is static, so it is cleared to keep this purchase out of later
        // tests.
        c_2.clearTestPurchases();

        WidgetConfigurationActivity activity = configure(1);
        assertEquals(View.GONE, activity.findViewById(R.id.llLocked).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llConfig).getVisibility());
    }

    @Test
    public void withoutAddictionsTheAppIsOpenedToAddOne() {
        unlock();
        WidgetConfigurationActivity activity = configure(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llNoAddictions).getVisibility());
        activity.findViewById(R.id.btnApp).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewWidgetIsSavedAndDrawnFromItsRow() throws Exception {
        SQLiteDatabase db = TestDb.create(app);
        TestDb.addAddiction(db, "a1", "Smoking", ZonedDateTime.now().minusDays(3), "summary");
        TestDb.addAddiction(db, "a2", "Drinking", ZonedDateTime.now().minusDays(8), "summary");
        db.close();
        unlock();
        // Registers a widget with the shadow manager; its id is both the extra and the id the
        // saved row must carry.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);

        WidgetConfigurationActivity activity = configure(id);
        Spinner darkness = activity.findViewById(R.id.spnDarkness);
        // A new widget starts at darkness position 2 with the Summary display.
        assertEquals(2, darkness.getSelectedItemPosition());
        assertEquals("Summary", ((Spinner) activity.findViewById(R.id.spnDisplayMode)).getSelectedItem());
        ((Spinner) activity.findViewById(R.id.spnAddiction)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spnDisplayMode)).setSelection(6);
        // Position 1 of the addiction spinner is a2 (Drinking), display position 6 is saved as
        // "days", and darkness position 9 is saved as tint 9, as the asserts below show.
        darkness.setSelection(9);
        activity.findViewById(R.id.btnDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent must hand the same widget id back, or the host would not know which
        // widget was configured.
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        Widget row = new com.fendefen.sobertime.dal.AppDatabase(app).getAllWidgets().get(0);
        assertEquals("a2", row.addictionId);
        assertEquals("days", row.display);
        assertEquals(9, row.tint);

        // The update broadcast reaches WidgetProvider, which draws the row: whole days of Drinking.
        shadowOf(Looper.getMainLooper()).idle();
        // Drinking began 8 days ago, so the days display shows "8" in the month value slot, with
        // "days" underneath.
        View drawn = widgets.getViewFor(id);
        assertEquals("8", ((TextView) drawn.findViewById(R.id.tvMonthValue)).getText().toString());
        assertEquals("days", ((TextView) drawn.findViewById(R.id.tvBottomLabel)).getText().toString());
    }

    @Test
    public void aStoredWidgetOpensWithItsValuesAndDoneUpdatesIt() throws Exception {
        SQLiteDatabase db = TestDb.create(app);
        TestDb.addAddiction(db, "a1", "Smoking", ZonedDateTime.now(), "summary");
        // A stored row for widget 4: hours display, darkness 6, name shown, tracker colour "dark".
        TestDb.addWidget(db, 4, "a1", "hours", 6, true, "dark");
        db.close();
        unlock();

        WidgetConfigurationActivity activity = configure(4);
        // The screen opens on the row's own values rather than the defaults of a new widget.
        assertEquals("Total Hours", ((Spinner) activity.findViewById(R.id.spnDisplayMode)).getSelectedItem());
        assertEquals(6, ((Spinner) activity.findViewById(R.id.spnDarkness)).getSelectedItemPosition());
        assertTrue(((android.widget.Switch) activity.findViewById(R.id.swShowName)).isChecked());
        ((android.widget.Switch) activity.findViewById(R.id.swWidgetService)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.spnScale)).setSelection(2);
        // Done rewrites the row with scale 2, while display and tracker colour stay as loaded.
        activity.findViewById(R.id.btnDone).performClick();

        Widget row = new com.fendefen.sobertime.dal.AppDatabase(app).getAllWidgets().get(0);
        assertEquals(2, row.scale);
        assertEquals("hours", row.display);
        assertEquals("dark", row.trackerColor);
        // Turning on the widget service switch stores a refresh rate of 1.
        assertEquals(1, android.preference.PreferenceManager.getDefaultSharedPreferences(app).getInt("widgetRefreshRate", 0));
    }
}
