package com.fendefen.sobertime;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;

/**
 * Makes unified.db from the shipped schema and puts rows in it, as the Flutter side would.
 */
final class TestDb {

    static SQLiteDatabase create(Context context) throws Exception {
        File file = context.getDatabasePath("unified.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try (InputStream in = context.getAssets().open("unified_schema.sql")) {
            String schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String statement : schema.split(";")) {
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }
        return db;
    }

    static void addAddiction(SQLiteDatabase db, String id, String name, ZonedDateTime date, String displayMode) {
        ContentValues row = new ContentValues();
        row.put("id", id);
        row.put("name", name);
        row.put("date", date.toInstant().toEpochMilli());
        row.put("displayMode", displayMode);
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
        row.put("showName", showName ? 1 : 0);
        row.put("showBackground", 1);
        row.put("trackerColor", trackerColor);
        db.insert("widgets", null, row);
    }
}
