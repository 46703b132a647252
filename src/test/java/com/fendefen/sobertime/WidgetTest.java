/*
 * Checks how WidgetProvider draws widgets and handles their lifecycle. Each test stores an
 * addiction and widget rows through TestDb, grants an entitlement, places widgets through the
 * shadow widget manager, and reads texts, colours, drawables and visibility from the drawn views.
 * Widget ids come from the shadow manager in increasing order starting at 1, so the row ids
 * written beforehand decide which row each placed widget draws. Further tests cover the locked,
 * missing-database and no-addiction panels, row changes on delete, restore and disable, and the
 * refresh service that a stored rate starts and a notification action stops.
 */
package com.fendefen.sobertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendefen.sobertime.data.EntitlementStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        EntitlementStore.initialize(app);
    }

    // Places a widget whose id the row already names: the next id the host hands out is 1.
    private View place() {
        // Each call takes the next id, so three calls in one test draw the rows with ids 1, 2 and
        // 3 in turn.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        return widgets.getViewFor(id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * The database is returned still open, so the caller can add widget rows before closing it.
     */
    private SQLiteDatabase oneAddiction(ZonedDateTime date) throws Exception {
        SQLiteDatabase db = TestDb.create(app);
        TestDb.addAddiction(db, "a1", "Smoking", date, "summary");
        return db;
    }

    @Test
    public void unlockedWidgetDrawsItsRowsAddictionAsASummary() throws Exception {
        EntitlementStore.grantWidget();
        // One year, two months, three days and four hours ago gives the summary values 01, 02, 03
        // and 04, each padded to two digits.
        SQLiteDatabase db = oneAddiction(ZonedDateTime.now().minusYears(1).minusMonths(2).minusDays(3).minusHours(4));
        TestDb.addWidget(db, 1, "a1", "summary", 7, true, "dark");
        db.close();

        View widget = place();
        assertEquals(View.GONE, widget.findViewById(R.id.rlLocked).getVisibility());
        assertEquals("01", text(widget, R.id.tvYearValue));
        assertEquals("02", text(widget, R.id.tvMonthValue));
        assertEquals("03", text(widget, R.id.tvDayValue));
        assertEquals("04", text(widget, R.id.tvHourValue));
        assertEquals("Years", text(widget, R.id.tvYearLabel));
        assertEquals("Smoking", text(widget, R.id.tvName));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tvName).getVisibility());
        // The "dark" tracker colour draws the values in opaque grey 33, 33, 33.
        assertEquals(Color.argb(255, 33, 33, 33), ((TextView) widget.findViewById(R.id.tvYearValue)).getCurrentTextColor());
        ColorDrawable tint = (ColorDrawable) ((ImageView) widget.findViewById(R.id.viewBackgroundFilter)).getDrawable();
        // Darkness 7 is drawn as the colour resource widget_darkness_7 laid over the background.
        assertEquals(app.getColor(R.color.widget_darkness_7), tint.getColor());
    }

    @Test
    public void singleUnitAndCustomDisplays() throws Exception {
        EntitlementStore.grantBundle();
        SQLiteDatabase db = oneAddiction(ZonedDateTime.now().minusDays(2).minusHours(3));
        // The four numbers of this custom colour are alpha, red, green and blue, as the colour
        // asserted below shows.
        TestDb.addWidget(db, 1, "a1", "custom:D", 2, false, "custom:255;0;128;255");
        TestDb.addWidget(db, 2, "a1", "custom:h;m", 2, false, "light");
        TestDb.addWidget(db, 3, "a1", "months", 2, false, "light");
        db.close();

        // "custom:D" is shown as the plain days display.
        View days = place();
        // Two days and three hours count as 2 whole days.
        assertEquals("2", text(days, R.id.tvMonthValue));
        assertEquals("days", text(days, R.id.tvBottomLabel));
        assertEquals(View.VISIBLE, days.findViewById(R.id.tvBottomLabel).getVisibility());
        assertEquals(Color.argb(255, 0, 128, 255), ((TextView) days.findViewById(R.id.tvMonthValue)).getCurrentTextColor());

        // The hours hold the days too; the slots after the chosen units stay empty.
        View custom = place();
        assertEquals("Hours", text(custom, R.id.tvYearLabel));
        // Two days and three hours in hours only: 2 × 24 + 3 = 51.
        assertEquals("51", text(custom, R.id.tvYearValue));
        assertEquals("Minutes", text(custom, R.id.tvMonthLabel));
        // Only two units were chosen, so the third label slot is blank.
        assertEquals("", text(custom, R.id.tvDayLabel));

        View months = place();
        assertEquals("months", text(months, R.id.tvBottomLabel));
        assertEquals("", text(months, R.id.tvMinuteValue));
    }

    @Test
    public void yearsAndMonthsFromALeapDayDrawInOneUpdate() throws Exception {
        EntitlementStore.grantWidget();
        // Midnight on 29 February in the local zone; later years and most months have no such day.
        ZonedDateTime leapDay = ZonedDateTime.of(2024, 2, 29, 0, 0, 0, 0, ZoneId.systemDefault());
        SQLiteDatabase db = oneAddiction(leapDay);
        TestDb.addWidget(db, 1, "a1", "years", 2, false, "light");
        TestDb.addWidget(db, 2, "a1", "months", 2, false, "light");
        db.close();

        // A day that a year or month lacks counts from its last day.
        int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget_layout, 2);
        ZonedDateTime now = ZonedDateTime.now();
        // Worked example: on 1 March 2025, years = 1 and months = 1 × 12 + 3 − 2 = 13.
        long years = now.getYear() - 2024, months = years * 12 + now.getMonthValue() - 2;
        // leapDay.plusYears(1) is clamped to 28 February 2025, which is not after 1 March, so 1
        // year stands.
        assertEquals("" + (years - (now.isBefore(leapDay.plusYears(years)) ? 1 : 0)), text(widgets.getViewFor(ids[0]), R.id.tvMonthValue));
        // leapDay.plusMonths(13) is 29 March 2025, still ahead of 1 March, so the count drops to
        // 12.
        assertEquals("" + (months - (now.isBefore(leapDay.plusMonths(months)) ? 1 : 0)), text(widgets.getViewFor(ids[1]), R.id.tvMonthValue));
    }

    @Test
    public void inheritBesideAnotherWidgetTakesTheAddictionsOwnMode() throws Exception {
        EntitlementStore.grantWidget();
        SQLiteDatabase db = TestDb.create(app);
        // The addiction's own mode is "hours", and 53 hours keeps it clear of a whole-day
        // boundary.
        TestDb.addAddiction(db, "a1", "Smoking", ZonedDateTime.now().minusHours(53), "hours");
        TestDb.addWidget(db, 1, "a1", "days", 2, false, "light");
        TestDb.addWidget(db, 2, "a1", "inherit", 2, false, "light");
        db.close();

        int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget_layout, 2);
        assertEquals("days", text(widgets.getViewFor(ids[0]), R.id.tvBottomLabel));
        // Widget 2 is set to inherit, so it takes "hours" from the addiction, while widget 1 keeps
        // its own "days".
        assertEquals("hours", text(widgets.getViewFor(ids[1]), R.id.tvBottomLabel));
    }

    @Test
    public void lockedWidgetShowsTheSampleAddiction() throws Exception {
        // No entitlement is granted in this test, so the widget is drawn locked.
        SQLiteDatabase db = oneAddiction(ZonedDateTime.now().minusDays(5));
        TestDb.addWidget(db, 1, "a1", "summary", 2, true, "light");
        db.close();

        View widget = place();
        assertEquals(View.VISIBLE, widget.findViewById(R.id.rlLocked).getVisibility());
        // The expected sample start: two years back from this year, on 11 May, at the current time
        // of day.
        ZonedDateTime sample = ZonedDateTime.now().withYear(ZonedDateTime.now().getYear() - 2).withMonth(5).withDayOfMonth(11);
        assertEquals(String.format("%02d", ChronoUnit.YEARS.between(sample, ZonedDateTime.now())), text(widget, R.id.tvYearValue));
        // The locked widget shows the sample addiction, not the stored one.
        assertTrue(!text(widget, R.id.tvName).equals("Smoking"));
    }

    @Test
    public void widgetWithoutUnifiedDbOrAddictionsShowsItsPanel() throws Exception {
        // No TestDb.create has run yet, so there is no unified database and that panel shows.
        View notUnified = place();
        assertEquals(View.VISIBLE, notUnified.findViewById(R.id.rlUnified).getVisibility());

        // A widget set to inherit has no addiction to take its mode from.
        SQLiteDatabase db = TestDb.create(app);
        // The database has a widget row but no addiction; the row's id 2 matches the second placed
        // widget.
        TestDb.addWidget(db, 2, "a1", "inherit", 2, false, "light");
        db.close();
        View empty = place();
        assertEquals(View.GONE, empty.findViewById(R.id.rlUnified).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.rlNoAddictions).getVisibility());
    }

    @Test
    public void twoWidgetsKeepTheirOwnIconSizeAndSettingsTarget() throws Exception {
        EntitlementStore.grantWidget();
        SQLiteDatabase db = oneAddiction(ZonedDateTime.now().minusDays(5));
        TestDb.addWidget(db, 1, "a1", "summary", 2, false, "light");
        TestDb.addWidget(db, 2, "a1", "summary", 2, false, "light");
        ContentValues large = new ContentValues();
        large.put("scale", 2);
        // Only widget 2 is set to scale 2, so the two widgets differ in nothing but scale.
        db.update("widgets", large, "id = ?", new String[]{"2"});
        db.close();

        int[] ids = widgets.createWidgets(WidgetProvider.class, R.layout.widget_layout, 2);
        for (int i = 0; i < 2; i++) {
            View widget = widgets.getViewFor(ids[i]);
            BitmapDrawable icon = (BitmapDrawable) ((ImageView) widget.findViewById(R.id.ivCleanIcon)).getDrawable();
            // The icon bitmap is 40 pixels wide at the default scale and 80 at scale 2.
            assertEquals(i == 0 ? 40 : 80, icon.getBitmap().getWidth());
            widget.findViewById(R.id.flSettings).performClick();
            // Each widget's settings button starts an activity carrying its own id as appWidgetId.
            assertEquals(ids[i], shadowOf(app).getNextStartedActivity().getIntExtra("appWidgetId", 0));
        }
    }

    /**
     * Packs the row ids, in order, into the digits of one number: rows 1 and 3 give 13, and no
     * rows give 0. This only holds while every id is a single digit.
     */
    private int widgetRows() {
        // Opens unified.db read-only, directly, so the rows are read as stored, independent of the
        // app's data classes.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("unified.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT id FROM widgets ORDER BY id", null);
        int ids = 0;
        while (cursor.moveToNext()) {
            ids = ids * 10 + cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return ids;
    }

    @Test
    public void deleteRestoreAndDisableChangeTheWidgetRows() throws Exception {
        SQLiteDatabase db = oneAddiction(ZonedDateTime.now());
        TestDb.addWidget(db, 1, "a1", "summary", 2, false, "light");
        TestDb.addWidget(db, 2, "a1", "summary", 2, false, "light");
        TestDb.addWidget(db, 3, "a1", "summary", 2, false, "light");
        db.close();

        WidgetProvider provider = new WidgetProvider();
        provider.onDeleted(app, new int[]{2});
        // Deleting widget 2 removes only its row, leaving ids 1 and 3.
        assertEquals(13, widgetRows());
        provider.onRestored(app, new int[]{3}, new int[]{5});
        // Restore maps old id 3 to new id 5, so the rows become 1 and 5.
        assertEquals(15, widgetRows());
        provider.onDisabled(app);
        // Disabling the provider removes every widget row.
        assertEquals(0, widgetRows());
    }

    @Test
    public void refreshServiceTicksUntilItsStopActionEndsIt() throws Exception {
        // The rate is stored before a widget is placed, so placing it starts WidgetUpdateService.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("widgetRefreshRate", 4).commit();
        place();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WidgetUpdateService.class.getName(), started.getComponent().getClassName());

        // The service is built from the intent the widget started, then sent one start command
        // with flags 0 and start id 1.
        WidgetUpdateService service = Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, 1).get();
        // Clearing first means only the broadcasts sent while the clock advances are counted.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        long updates = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())).count();
        // Two seconds of looper time must produce at least two widget update broadcasts.
        assertTrue(updates >= 2);

        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertEquals("Stop", ongoing.actions[0].title.toString());
        // Sending the Stop action's PendingIntent, then idling, sets the stored rate to 0 and
        // stops the service.
        ongoing.actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("widgetRefreshRate", -1));
        assertEquals(WidgetUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
