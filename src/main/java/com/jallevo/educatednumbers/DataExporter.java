/*
 * Writes CSV files into the app's external files directory: either all stored draws in drawID
 * order, or the rows of the last statistics query that StatsHelper holds. Every field is wrapped
 * in double quotes and the fields are joined with commas, so the row ["5","12","40"] becomes
 * "5","12","40".
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.view.View;

import java.io.*;
import java.util.List;

public class DataExporter {
    public static void exportDraws(Activity activity, DrawOptions drawOptions, String dbName) {
        write(activity, "draws.csv", CommonUtils.query(activity, dbName, "select drawID, drawDate, numbers from draws order by drawID"));
    }

    public static void exportStatistics(Activity activity, StatsHelper statsHelper, View rootView) {
        write(activity, "statistics.csv", statsHelper.rows);
    }

    private static void write(Activity activity, String fileName, List<String[]> rows) {
        File file = new File(activity.getExternalFilesDir(null), fileName);
        // try-with-resources closes the writer before the toast. If the file cannot be created,
        // the exception is shown in a dialog instead of the toast.
        try (PrintWriter writer = new PrintWriter(file, "UTF-8")) {
            for (String[] row : rows) {
                writer.println("\"" + String.join("\",\"", row) + "\"");
            }
            CommonUtils.toast(activity, R.string.exportedTo, file);
        } catch (IOException e) {
            MessageDialog.show(activity, e.toString());
        }
    }
}
