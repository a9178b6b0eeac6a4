/*
 * Copies the app's SQLite database to and from a file of the same name in the app-specific
 * external files directory, removes hand-entered draws, and sets up a few settings-screen widgets.
 * backup and restore both go through copy, which overwrites the target and then reports success
 * with a toast or failure with a dialog. setupButtons enables Restore only while that backup file
 * exists, so backup calls it afterwards to turn Restore on. deleteUserArchive removes user draws
 * and their number rows, then drops the saved chosen numbers.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.*;

import java.io.*;
import java.nio.file.*;
import java.text.MessageFormat;

public class BackupHelper {
    private final Activity activity;
    private final String dbName;

    public BackupHelper(Activity activity, String dbName, DrawOptions drawOptions, View rootView, boolean debugMode) {
        this.activity = activity;
        this.dbName = dbName;
    }

    /**
     * The backup is the file named dbName in the external files directory, so each database name
     * gets its own backup file.
     */
    private static File backupFile(Context context, String dbName) {
        return new File(context.getExternalFilesDir(null), dbName);
    }

    private static void copy(Activity activity, File from, File to, int doneMessage) {
        try {
            // REPLACE_EXISTING makes a second backup, or a restore over the live database,
            // overwrite the target instead of failing because it already exists.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            CommonUtils.toast(activity, doneMessage);
        } catch (IOException e) {
            MessageDialog.show(activity, e.toString());
        }
    }

    public void setupButtons(Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        // Restore has nothing to read before the first backup, so its enabled state follows the
        // file's existence.
        btnRestore.setEnabled(backupFile(activity, dbName).exists());
    }

    public void backup(Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        copy(activity, activity.getDatabasePath(dbName), backupFile(activity, dbName), R.string.backupDone);
        setupButtons(btnBackup, btnRestore, btnDeleteUserArchive);
    }

    public static void restore(Activity activity, DrawOptions drawOptions, String dbName, View rootView, boolean debugMode,
                               DrawOptions.Settings settings, String language) {
        copy(activity, backupFile(activity, dbName), activity.getDatabasePath(dbName), R.string.restoreDone);
    }

    public static void deleteUserArchive(Activity activity, DrawOptions drawOptions, String dbName, View rootView, boolean debugMode,
                                         DrawOptions.Settings settings, String language) {
        SQLiteDatabase db = CommonUtils.openDatabase(activity, drawOptions, dbName);
        // Only rows with userDraw = 1, the hand-entered draws, are removed; the returned count
        // fills the toast.
        int deleted = db.delete("draws", "userDraw = 1", null);
        // drawNumbers has no foreign key, so rows of the deleted draws are found by matching
        // against the draws that remain; this must run after the delete above.
        db.execSQL("delete from drawNumbers where drawID not in (select drawID from draws)");
        db.close();
        // The chosen numbers live under the same "userChoices" key that PurchaseHelper.UserChoices
        // loads, so they are cleared together with the user draws.
        CommonUtils.getPreferences(activity).edit().remove("userChoices").apply();
        CommonUtils.toast(activity, R.string.userArchiveDeleted, deleted);
    }

    public static void setupInternetUpdate(Activity activity, Button doInternetUpdate, View rootView) {
        // The default of true keeps the button enabled until "remoteEnabled" is stored as false.
        doInternetUpdate.setEnabled(CommonUtils.getPreferences(activity).getBoolean("remoteEnabled", true));
    }

    public static void showAppInfo(Activity activity, View rootView, String server, String versionName) {
        ((TextView) rootView.findViewById(R.id.appInfo)).setText(MessageFormat.format(activity.getString(R.string.appInfo), versionName, server));
    }
}
