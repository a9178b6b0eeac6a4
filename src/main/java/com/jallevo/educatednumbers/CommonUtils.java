/*
 * Shared helpers for preferences, toasts, logging, the local SQLite store and the HTTP link to the
 * draw server. openDatabase creates the draws and drawNumbers tables and the two statistics views
 * on every open, so any caller can start from a new database. writeDraw keeps drawNumbers in step
 * with the comma-separated numbers column, and the views count hits from drawNumbers. fetchDraws
 * joins the parts: it reads the newest stored drawID with query, asks the server for later draws
 * through http, and stores each one with writeDraw.
 */
package com.jallevo.educatednumbers;

import android.content.*;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import org.json.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.*;

public class CommonUtils {
    /**
     * drawNumbers holds one row per number of a draw, so allocations counts how often each number
     * came up and the last drawID it appeared in. combinations joins drawNumbers to itself on
     * drawID with a.number < b.number, which yields each unordered pair once as "low-high": a draw
     * 3,17,22 adds one hit to each of 3-17, 3-22 and 17-22.
     */
    private static final String[] SCHEMA = {
            "create table if not exists draws (drawID integer primary key, drawDate text, numbers text, userDraw integer default 0)",
            "create table if not exists drawNumbers (drawID integer, number integer)",
            "create view if not exists allocations as select number as item, count(*) as hits, max(drawID) as lastAppearDrawID from drawNumbers group by number",
            "create view if not exists combinations as select a.number || '-' || b.number as item, count(*) as hits, max(a.drawID) as lastAppearDrawID"
                    + " from drawNumbers a join drawNumbers b on a.drawID = b.drawID and a.number < b.number group by a.number, b.number"};

    public static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String[] getTitles(Context context) {
        return new String[]{"Draw", "Date", "Numbers", "Rank"};
    }

    public static void toast(Context context, int message, Object... args) {
        // The string resource is a MessageFormat pattern, so args fill its {0}, {1} placeholders
        // in order.
        Toast.makeText(context, MessageFormat.format(context.getString(message), args), Toast.LENGTH_LONG).show();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void sleepBeforeRetry(long millis, String tag, String message) {
        // This blocks the calling thread for the whole wait, so it must not be called on the UI
        // thread.
        SystemClock.sleep(millis);
    }

    public static SQLiteDatabase openDatabase(Context context, DrawOptions drawOptions, String dbName) {
        // MODE_PRIVATE opens or creates the file in the app's database directory, the same path
        // BackupHelper copies through getDatabasePath.
        SQLiteDatabase db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // Every statement uses "if not exists", so running them on each open leaves an existing
        // database unchanged.
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return db;
    }

    public static void writeDraw(SQLiteDatabase db, int drawID, String drawDate, String numbers, int userDraw) {
        // The draw row and its number rows are written in one transaction: if a number fails to
        // parse, endTransaction runs without setTransactionSuccessful and the draw row is rolled
        // back too.
        db.beginTransaction();
        try {
            // drawID is the primary key, so writing a draw that is already stored replaces the old
            // row instead of failing.
            db.execSQL("insert or replace into draws (drawID, drawDate, numbers, userDraw) values (?, ?, ?, ?)",
                    new Object[]{drawID, drawDate, numbers, userDraw});
            // The old number rows of this drawID are cleared first, so a replaced draw does not
            // keep its previous numbers.
            db.execSQL("delete from drawNumbers where drawID = ?", new Object[]{drawID});
            for (String number : numbers.split(",")) {
                // Trimming lets "3, 17,22" give 3, 17 and 22; a part that is not an integer throws
                // NumberFormatException and aborts the transaction.
                db.execSQL("insert into drawNumbers (drawID, number) values (?, ?)", new Object[]{drawID, Integer.parseInt(number.trim())});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static String http(Context context, String server, String path, String body) throws IOException {
        // A stored "serverUrl" preference overrides the server argument, and path is appended to
        // it unchanged.
        HttpURLConnection connection = (HttpURLConnection) new URL(getPreferences(context).getString("serverUrl", server) + path).openConnection();
        // Only a non-null body enables output, which makes HttpURLConnection send a POST; with no
        // body the request is a GET.
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 becomes an IOException, so callers handle it the same way as a
        // network failure.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // all draws, or those after the newest stored; returns how many came
    public static int fetchDraws(Context context, String dbName, String server, boolean all) throws Exception {
        // With all set to false, the newest stored drawID is sent as after (ifnull makes it 0 on
        // an empty table), so the server returns only newer draws.
        String after = all ? "0" : query(context, dbName, "select ifnull(max(drawID), 0) from draws").get(0)[0];
        JSONArray draws = new JSONArray(http(context, server, "/draws?after=" + after, null));
        SQLiteDatabase db = openDatabase(context, null, dbName);
        for (int i = 0; i < draws.length(); i++) {
            JSONObject draw = draws.getJSONObject(i);
            // Draws from the server are stored with userDraw 0, which keeps them apart from
            // hand-entered ones.
            writeDraw(db, draw.getInt("drawID"), draw.getString("drawDate"), draw.getString("numbers"), 0);
        }
        db.close();
        return draws.length();
    }

    /**
     * Opens, reads and closes the database on every call. Every column comes back as a string, and
     * SQL NULL comes back as null.
     */
    public static List<String[]> query(Context context, String dbName, String sql, String... args) {
        SQLiteDatabase db = openDatabase(context, null, dbName);
        Cursor cursor = db.rawQuery(sql, args);
        List<String[]> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            String[] row = new String[cursor.getColumnCount()];
            for (int i = 0; i < row.length; i++) {
                row[i] = cursor.getString(i);
            }
            rows.add(row);
        }
        cursor.close();
        db.close();
        return rows;
    }
}
