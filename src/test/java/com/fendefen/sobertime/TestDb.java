/*
 * Helpers that create unified.db through the app's repository and insert single rows into its
 * addictions, goals and widgets tables, for tests to read back through the app's code. Each insert
 * goes through SQLiteDatabase.insert, which answers -1 instead of throwing when a row is rejected.
 * A rejected row therefore shows up only in what later reads find.
 */
package com.fendefen.sobertime;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fendefen.sobertime.data.AddictionRepository;

import java.time.ZonedDateTime;

/**
 * Makes unified.db and puts rows in it, as the Flutter side would.
 */
final class TestDb {

    // The app's own repository makes the file from the shipped schema.
    static SQLiteDatabase create(Context context) {
        // The repository is closed right away, since only the file it leaves is needed; the handle
        // returned is a separate read-write connection that the caller closes.
        new AddictionRepository(context).close();
        return SQLiteDatabase.openDatabase(context.getDatabasePath("unified.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    static void addAddiction(SQLiteDatabase db, String id, String name, ZonedDateTime date, String displayMode) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("name", name);
        // The start date is stored as epoch milliseconds.
        row.put("date", date.toInstant().toEpochMilli());
        row.put("displayMode", displayMode);
        // Background, icon and font color get fixed values that the tests don't vary.
        row.put("background", "app:bg_grass.jpg");
        row.put("icon", "alarm");
        row.put("fontColor", "");
        db.insert("addictions", null, row);
    }

    static void addGoal(SQLiteDatabase db, String id, String addictionId, String name, int seconds, int incrementalId) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("addictionId", addictionId);
        row.put("name", name);
        // The duration is in seconds, so one day is 86,400.
        row.put("duration", seconds);
        row.put("incrementalId", incrementalId);
        db.insert("goals", null, row);
    }

    static void addWidget(SQLiteDatabase db, int id, String addictionId, String display, int tint, boolean showName, String trackerColor) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("addictionId", addictionId);
        row.put("display", display);
        row.put("tint", tint);
        // SQLite has no boolean type, so showName is stored as 1 or 0; showBackground is always 1.
        row.put("showName", showName ? 1 : 0);
        row.put("showBackground", 1);
        row.put("trackerColor", trackerColor);
        db.insert("widgets", null, row);
    }
}
