/*
 * Writes one JSON draw to the given database through CommonUtils.writeDraw and returns its
 * comma-split numbers as a UserDraw.
 */
package com.jallevo.extra5numbers;

import android.database.sqlite.SQLiteDatabase;

import com.jallevo.educatednumbers.CommonUtils;

import org.json.JSONObject;

public class DrawInserter {
    private final SQLiteDatabase db;

    public DrawInserter(SQLiteDatabase db) {
        this.db = db;
    }

    public UserDraw insertDraw(JSONObject draw) {
        String numbers = draw.optString("numbers");
        // Absent keys don't throw: optString yields an empty string and optInt yields 0.
        CommonUtils.writeDraw(db, draw.optInt("drawID"), draw.optString("drawDate"), numbers, 0);
        UserDraw userDraw = new UserDraw();
        userDraw.chosenNumbers = numbers.split(",");
        return userDraw;
    }

    public static class UserDraw {
        public String[] chosenNumbers;
    }
}
