/*
 * Reads and updates a SQLite file named "unified.db" in the app's database directory, and opens it
 * without ever creating it. Each public query opens a fresh connection, read-only for lookups and
 * read-write for widget changes, and turns rows into Addiction, Goal or Widget objects through the
 * cursorTo methods. Exceptions are caught inside each method: lookups return null, the journal
 * prompt lookup returns an empty string, hasJournalEntryFor returns false, and writes silently do
 * nothing. Opening fails when the file is absent, and isUnified lets callers test for that first.
 */
package com.fendefen.sobertime.dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendefen.sobertime.models.Addiction;
import com.fendefen.sobertime.models.Goal;
import com.fendefen.sobertime.models.Widget;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;

public class AppDatabase {

    /**
     * This context is used only to resolve the database file path.
     */
    private Context context;

    public AppDatabase(Context context) {
        this.context = context;
    }

    private SQLiteDatabase getDb() {
        // No create flag is passed, so this throws if the file does not exist.
        return SQLiteDatabase.openDatabase(getDbFile().getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    private File getDbFile() {
        // getDatabasePath resolves the name inside the app's private databases directory and does
        // not check that the file exists.
        return this.context.getDatabasePath("unified.db");
    }

    private SQLiteDatabase getWritableDb() {
        return SQLiteDatabase.openDatabase(getDbFile().getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Pairs oldIds[x] with newIds[x] by position, so newIds must be at least as long as oldIds.
     * For example, old {5, 9} with new {12, 13} renames widget 5 to 12, then 9 to 13. The updates
     * run without a transaction, so a failure partway through leaves the earlier rows already
     * renamed.
     */
    public void RemapWidgetIDs(int[] oldIds, int[] newIds) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();

            for (int x = 0; x < oldIds.length; x++) {
                int oldId = oldIds[x];
                int newId = newIds[x];

                ContentValues cv = new ContentValues();
                // This overwrites the row's own id column, which is the key that widget lookups
                // use.
                cv.put("id", newId);

                // The old id is bound as a string, because update takes only String selection
                // arguments.
                db.update("widgets", cv, "id = ?", new String[] { "" + oldId });
            }

            db.close();
        } catch (Exception ex) {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Maps the row under the cursor. getColumnIndexOrThrow throws IllegalArgumentException for a
     * missing column, and the calling methods catch that and turn it into a null result.
     */
    public Addiction cursorToAddiction(Cursor cursor) {

        Addiction addiction = new Addiction();
        addiction.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        addiction.index = cursor.getInt(cursor.getColumnIndexOrThrow("sortOrder"));
        addiction.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        addiction.background = cursor.getString(cursor.getColumnIndexOrThrow("background"));
        addiction.icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
        addiction.iconCodePoint = cursor.getInt(cursor.getColumnIndexOrThrow("iconCodePoint"));
        addiction.darkness = cursor.getDouble(cursor.getColumnIndexOrThrow("darkness"));
        addiction.spend = cursor.getDouble(cursor.getColumnIndexOrThrow("spend"));
        addiction.spendMode = cursor.getString(cursor.getColumnIndexOrThrow("spendMode"));
        // The date is stored as epoch milliseconds and is shown in the device's default zone, so a
        // stored 0 becomes midnight UTC at the epoch, converted to local time.
        addiction.date = ZonedDateTime.ofInstant(Instant.ofEpochMilli(cursor.getLong(cursor.getColumnIndexOrThrow("date"))), ZoneId.systemDefault());
        addiction.darknessColor = cursor.getString(cursor.getColumnIndexOrThrow("darknessColor"));
        addiction.spendMode = cursor.getString(cursor.getColumnIndexOrThrow("spendMode"));
        addiction.displayMode = cursor.getString(cursor.getColumnIndexOrThrow("displayMode"));
        addiction.font = cursor.getInt(cursor.getColumnIndexOrThrow("font"));
        addiction.fontColor = cursor.getString(cursor.getColumnIndexOrThrow("fontColor"));
        addiction.scale = cursor.getDouble(cursor.getColumnIndexOrThrow("scale"));
        addiction.fontWeight = cursor.getInt(cursor.getColumnIndexOrThrow("fontWeight"));
        addiction.headingMode = cursor.getString(cursor.getColumnIndexOrThrow("headingMode"));
        addiction.textHeading = cursor.getString(cursor.getColumnIndexOrThrow("textHeading"));

        return addiction;
    }

    public Goal cursorToGoal(Cursor cursor) {
        Goal goal = new Goal();
        goal.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        goal.duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
        goal.addictionId = cursor.getString(cursor.getColumnIndexOrThrow("addictionId"));
        goal.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
        goal.type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
        // Booleans are stored as integers, and only exactly 1 counts as true, so 0 or 2 read as
        // false.
        goal.standard = cursor.getInt(cursor.getColumnIndexOrThrow("standard")) == 1;
        goal.incrementalId = cursor.getInt(cursor.getColumnIndexOrThrow("incrementalId"));
        goal.badge = cursor.getString(cursor.getColumnIndexOrThrow("badge"));
        return goal;
    }

    public Widget cursorToWidget(Cursor cursor) {

        Widget widget = new Widget();
        widget.id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
        widget.addictionId = cursor.getString(cursor.getColumnIndexOrThrow("addictionId"));
        widget.display = cursor.getString(cursor.getColumnIndexOrThrow("display"));
        widget.tint = cursor.getInt(cursor.getColumnIndexOrThrow("tint"));
        widget.showName = cursor.getInt(cursor.getColumnIndexOrThrow("showName")) == 1;
        widget.showBackground = cursor.getInt(cursor.getColumnIndexOrThrow("showBackground")) == 1;
        widget.displayDecimals = cursor.getInt(cursor.getColumnIndexOrThrow("displayDecimals")) == 1;
        widget.scale = cursor.getInt(cursor.getColumnIndexOrThrow("scale"));


        // getColumnIndex returns -1 instead of throwing, so a widgets table that lacks
        // trackerColor can still be read.
        int colIndex = cursor.getColumnIndex("trackerColor");
        if (colIndex == -1) {
            // trackerColor column does not exist. set default widget color
            widget.trackerColor = "light";
        } else {
            widget.trackerColor = cursor.getString(colIndex);
        }

        return widget;
    }

    /**
     * Removes every widget row; any exception, including a missing file, is discarded.
     */
    public void deleteAllWidgets() {
        try {
            SQLiteDatabase db = getWritableDb();

            db.delete("widgets", null, null);

            db.close();
        } catch (Exception ex) {

        }
    }

    public void deleteWidget(int widgetId) {
        try {
            SQLiteDatabase db = getWritableDb();

            // The id is bound as a string, as with RemapWidgetIDs.
            db.delete("widgets", "id = ?", new String[] { widgetId + "" });

            db.close();
        } catch (Exception ex) {

        }
    }

    /**
     * Returns the first row whose id matches, or null when no row matches or the query fails.
     */
    public Addiction getAddictionById(String addictionId) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            Addiction addiction = null;

            db = getDb();
            cursor = db.rawQuery("SELECT * FROM addictions where id = ?", new String[] { addictionId });

            if (cursor.moveToFirst()) {
                addiction = cursorToAddiction(cursor);
            }

            cursor.close();
            db.close();

            return addiction;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            return null;
        }
    }

    /**
     * The query has no ORDER BY, so the list follows SQLite's row order; sortOrder is only copied
     * into index.
     */
    public ArrayList<Addiction> getAllAddictions() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            ArrayList<Addiction> addictions = new ArrayList<>();

            db = getDb();
            cursor = db.rawQuery("SELECT * FROM addictions", null);
            // moveToFirst followed by moveToNext visits every row, and an empty table gives an
            // empty list rather than null.
            if (cursor.moveToFirst()) {
                addictions.add(cursorToAddiction(cursor));

                while (cursor.moveToNext()) {
                    addictions.add(cursorToAddiction(cursor));
                }
            }

            cursor.close();
            db.close();

            return addictions;
        } catch (Exception ex) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            // Returning null lets callers tell a failure apart from a table with no rows.
            return null;
        }
    }


    /**
     * Works like getAllAddictions for the widgets table, and returns null on any exception.
     */
    public ArrayList<Widget> getAllWidgets() {
        try {
            ArrayList<Widget> widgets = new ArrayList<>();

            SQLiteDatabase db = getDb();
            Cursor cursor = db.rawQuery("SELECT * FROM widgets", null);
            if (cursor.moveToFirst()) {
                widgets.add(cursorToWidget(cursor));

                while (cursor.moveToNext()) {
                    widgets.add(cursorToWidget(cursor));
                }
            }

            cursor.close();
            db.close();

            return widgets;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns all goals for one addiction, an empty list when it has none, or null on failure.
     */
    public ArrayList<Goal> getGoalsForAddiction(String addictionId) {
        try {
            ArrayList<Goal> goals = new ArrayList<>();

            SQLiteDatabase db = getDb();
            Cursor cursor = db.rawQuery("SELECT * FROM goals where addictionId = ?", new String[] { addictionId });

            if (cursor.moveToFirst()) {
                goals.add(cursorToGoal(cursor));

                while(cursor.moveToNext()) {
                    goals.add(cursorToGoal(cursor));
                }
            }

            cursor.close();
            db.close();

            return goals;
        } catch (Exception ex) {

        }

        // This line is reached only when the try block throws.
        return null;
    }

    /**
     * Returns the promptId scheduled for dateTime's calendar date, or "" when the schedule table
     * is absent, no row matches, or the query fails.
     */
    public String getJournalPromptForDate(ZonedDateTime dateTime) {
        String prompt = "";
        try {
            SQLiteDatabase db = getDb();

            // Checking sqlite_master first means a database without the schedule table yields ""
            // without going through an exception.
            Cursor cursor = db.rawQuery(
                    "SELECT name FROM sqlite_master WHERE type='table' AND name= ?;",
                    new String[] {  "journal_prompt_schedule" });

            if (cursor.moveToFirst()) {
                cursor.close();

                // Builds the date as year-month-day text with zero padding, so month 3 and day 7
                // become "03" and "07".
                String year = dateTime.getYear() + "";
                String month = dateTime.getMonthValue() + "";
                if (dateTime.getMonthValue() < 10) {
                    month = "0" + dateTime.getMonthValue();
                }
                String day = dateTime.getDayOfMonth() + "";
                if (dateTime.getDayOfMonth() < 10) {
                    day = "0" + dateTime.getDayOfMonth();
                }

                // The date column is matched as exact text, so stored dates must use the same
                // zero-padded form.
                Cursor journalPrompt = db.rawQuery(
                        "SELECT * FROM journal_prompt_schedule WHERE date = ?",
                        new String[] { year + "-" + month + "-" + day }
                );

                if (journalPrompt.moveToFirst()) {
                    prompt = journalPrompt.getString(journalPrompt.getColumnIndexOrThrow("promptId"));
                }
                journalPrompt.close();
            } else {
                cursor.close();
            }

            db.close();


        } catch (Exception ex) {

        }
        return prompt;
    }

    /**
     * Returns true when any journal row's millisecond date falls within the local calendar day of
     * dateTime.
     */
    public boolean hasJournalEntryFor(ZonedDateTime dateTime) {
        try {
            boolean hasEntry = false;

            // The window runs from the day's midnight to the end of 23:59:59, both inclusive, in
            // dateTime's zone.
            ZonedDateTime startDate = dateTime.withHour(0).withMinute(0).withSecond(0).withNano(0);
            // toEpochMilli drops the sub-millisecond part, so on a 24-hour day end equals start
            // plus 86,399,999.
            ZonedDateTime endDate = dateTime.withHour(23).withMinute(59).withSecond(59).withNano(999_999_999);

            long start = startDate.toInstant().toEpochMilli();
            long end = endDate.toInstant().toEpochMilli();

            SQLiteDatabase db = getDb();

            // limit 1 is enough, because only whether a row exists matters.
            Cursor cursor = db.rawQuery(
                    "select * from journal where date >= ? AND date <= ? limit 1",
                    new String[] { start + "", end + "" }
            );

            hasEntry = cursor.moveToFirst();

            cursor.close();
            db.close();

            return hasEntry;

        } catch (Exception ex) {
            // A failure is reported the same way as a day with no entry.
            return false;
        }
    }

    public boolean isUnified() {
        // This only checks that the file exists and does not open it.
        return getDbFile().exists();
    }
}
