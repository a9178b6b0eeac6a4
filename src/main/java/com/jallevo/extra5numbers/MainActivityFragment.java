/*
 * Hosts the navigation list and swaps one of four screen fragments into the container, starting
 * with the draw list. The preferences, current draw options and draw counts live in static fields
 * that the screens read through static getters, so onCreate must run before those are used. Draw
 * fetching runs on a background thread, reports on the UI thread and then runs a given follow-up.
 */
package com.jallevo.extra5numbers;

import android.app.*;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.*;
import android.widget.*;

import com.jallevo.educatednumbers.*;
import com.jallevo.stubs.PurchaseManager;

import java.util.*;

public class MainActivityFragment extends Activity {
    static DrawOptions drawOptions;
    static ScreenAdapter screenAdapter;
    static SharedPreferences appSettings;
    static int maxDrawsCount;
    static int defaultShowDrawsCount = 30;
    static int[] drawListSettings;
    private static String versionName;
    private final ExtendedStatistics extendedStatistics = new ExtendedStatistics();
    private final ViewState viewState = new ViewState();
    private final PurchaseManager purchaseManager = new PurchaseManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Assigned here and read by the static getters, so those getters need onCreate to have run
        // first.
        appSettings = CommonUtils.getPreferences(this);
        drawListSettings = DrawConfigs.getTitleColors(this);
        try {
            // If the package lookup fails, the error is only logged and versionName keeps its
            // previous value.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            CommonUtils.log("MainActivityFragment", e.toString());
        }
        screenAdapter = new ScreenAdapter(this, new String[]{getString(R.string.screenDrawslist), getString(R.string.screenAllocations),
                getString(R.string.screenCombinations), getString(R.string.screenDataInfo)});
        ListView navigation = findViewById(R.id.navList);
        navigation.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        navigation.setAdapter(screenAdapter);
        // Position 0 opens the draw list, 1 opens allocations, 2 opens combinations, and any other
        // position opens the data info screen.
        navigation.setOnItemClickListener((parent, view, position, id) -> showScreen(position == 0 ? new DrawListFragment()
                : position == 1 ? new AllocationsFragment() : position == 2 ? new CombinationsFragment() : new DataInfoFragment()));
        // After a recreation the fragment manager restores the shown screen itself, so a fresh
        // draw list is added only on first start.
        if (savedInstanceState == null) {
            showScreen(new DrawListFragment());
        }
    }

    private void showScreen(Fragment screen) {
        // replace drops whatever fragment sits in the container, and commit takes effect later on
        // the main looper rather than at once.
        getFragmentManager().beginTransaction().replace(R.id.container, screen).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            showScreen(new DrawListFragment());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the draw options for the given screen on every call; up turns on the action bar's
     * home arrow, which onOptionsItemSelected answers with the draw list.
     */
    void setCurrentScreen(int screen, boolean up) {
        drawOptions = new DrawConfigs().createScreenModel(screen, this, extendedStatistics);
        // The version name must have an entry in versionMap, because the Integer is unboxed into
        // an int.
        maxDrawsCount = drawOptions.settings.versionMap.get(getVersionName());
        viewState.screen = screen;
        getActionBar().setDisplayHomeAsUpEnabled(up);
    }

    static DrawOptions.Settings getSettings() {
        return drawOptions.settings;
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    static String getVersionName() {
        return versionName;
    }

    static boolean isRemoteEnabled() {
        return appSettings.getBoolean("remoteEnabled", true);
    }

    static void selectMenuItem(Activity activity, String title) {
        ((ListView) activity.findViewById(R.id.navList)).setItemChecked(screenAdapter.getPosition(title), true);
    }

    PurchaseManager getPurchaseManager() {
        return purchaseManager;
    }

    ViewState getViewState() {
        return viewState;
    }

    /**
     * Fetches only draws newer than those stored. The shown fragment is looked up after the fetch,
     * so the reload reaches whatever screen is showing by then.
     */
    void checkRemoteForNewDraw(Activity activity, ListView drawList, View rootView, boolean firstLoad) {
        fetchDraws(false, () -> {
            Fragment screen = getFragmentManager().findFragmentById(R.id.container);
            if (screen instanceof DrawListListener) {
                ((DrawListListener) screen).loadDraws();
            }
        });
    }

    void startInternetUpdate(Activity activity, BackupHelper backupHelper, Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        fetchDraws(true, () -> backupHelper.setupButtons(btnBackup, btnRestore, btnDeleteUserArchive));
    }

    private void fetchDraws(boolean all, Runnable then) {
        new Thread(() -> {
            // A failed fetch leaves count at -1, so the toast reports no internet; otherwise the
            // toast shows the number of new draws. Both the toast and the follow-up then run on
            // the UI thread.
            int count = -1;
            try {
                count = CommonUtils.fetchDraws(this, "sampleapp.extra5numbers.db", "https://draws.example", all);
            } catch (Exception e) {
                CommonUtils.log("MainActivityFragment", e.toString());
            }
            int fetched = count;
            runOnUiThread(() -> {
                CommonUtils.toast(this, fetched < 0 ? R.string.noInternetTitle : R.string.newDraws, fetched);
                then.run();
            });
        }).start();
    }

    /**
     * Reads every draw before clearing drawNumbers, then writes each one back with its stored
     * userDraw value so that drawNumbers is rebuilt. All of this runs on the calling thread.
     */
    void reInsertDrawData(BackupHelper backupHelper, Button btnBackup, Button btnRestore, Button btnDeleteUserArchive) {
        List<String[]> draws = CommonUtils.query(this, "sampleapp.extra5numbers.db", "select drawID, drawDate, numbers, userDraw from draws");
        SQLiteDatabase db = CommonUtils.openDatabase(this, drawOptions, "sampleapp.extra5numbers.db");
        db.execSQL("delete from drawNumbers");
        for (String[] draw : draws) {
            CommonUtils.writeDraw(db, Integer.parseInt(draw[0]), draw[1], draw[2], Integer.parseInt(draw[3]));
        }
        db.close();
        CommonUtils.toast(this, R.string.drawDataReInserted, draws.size());
        if (backupHelper != null) {
            backupHelper.setupButtons(btnBackup, btnRestore, btnDeleteUserArchive);
        }
    }
}
