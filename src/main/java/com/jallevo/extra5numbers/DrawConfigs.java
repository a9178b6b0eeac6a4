/*
 * Holds this app's fixed draw configuration. createDrawSettings fills a DrawOptions.Settings with
 * draw size, number limits, hit limits, rank breaks, draw times and a version map.
 * createScreenModel combines those settings with the ScreenConfig for a screen id and decides
 * whether the screen gets statistics. setupScreen is the shared call the fragments make after
 * inflating their layouts. debugMode is a static flag they pass on to the backup and draw-loading
 * helpers.
 */
package com.jallevo.extra5numbers;

import android.content.Context;
import android.view.View;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DrawOptions;
import com.jallevo.educatednumbers.ExtendedStatistics;
import com.jallevo.educatednumbers.Rank;
import com.jallevo.educatednumbers.ScreenAdapter;
import com.jallevo.educatednumbers.ScreenConfig;

import java.util.HashMap;

public class DrawConfigs {
    /**
     * Static, so one value is shared by every screen; as a field it starts false.
     */
    public static boolean debugMode;

    protected final static float[] weights = {0.7f, 0.8f, 0.8f, 0.8f, 0.8f, 0.85f, 0.75f, 0.85f};

    DrawConfigs() {
    }

    private DrawOptions.Settings createDrawSettings() {
        // Each call builds a new Settings object, so separate screen models never share one
        // settings instance.
        DrawOptions.Settings drawSettings = new DrawOptions.Settings();
        drawSettings.titles = CommonUtils.getTitles(null);
        drawSettings.customTitles = false;
        drawSettings.delayMillis = 5000;
        drawSettings.containerLayout = ScreenConfig.forLayout(R.layout.generate_main_container_ver_1);

        drawSettings.maxCombinations = 8653;
        drawSettings.combinationOffset = 0;

        drawSettings.numberRange = 30;
        drawSettings.columnCount = 6;

        // Five numbers per draw, with both minimum and maximum hits at five and no bonus or extra
        // numbers, consistent with hasBonus and hasExtra being false.
        drawSettings.drawSize = 5;
        drawSettings.minHits = 5;
        drawSettings.maxHits = 5;
        drawSettings.bonusCount = 0;
        drawSettings.extraCount = 0;
        drawSettings.maxNumber = 35;
        drawSettings.numberOffset = 0;

        drawSettings.hasBonus = false;
        drawSettings.hasExtra = false;

        drawSettings.showGains = true;
        drawSettings.showGainTotals = true;
        drawSettings.showGainDetails = true;
        drawSettings.drawTimes = new String[]{"", "15:00", "19:00"};

        //Set ranks breaks
        drawSettings.ranks = createRanks();
        drawSettings.rankComputation = null;

        drawSettings.versionMap = new HashMap<>();
        drawSettings.versionMap.put("0.9", 333);
        drawSettings.versionMap.put("9.1", 9999);

        return drawSettings;
    }

    static int[] getTitleColors(Context context) {
        // The first title color is red and the remaining three share numbersTitleColor.
        return new int[]{context.getResources().getColor(R.color.red), context.getResources().getColor(R.color.numbersTitleColor),
                context.getResources().getColor(R.color.numbersTitleColor),
                context.getResources().getColor(R.color.numbersTitleColor)};
    }

    /**
     * Ranks are stored by ascending hits: index 0 is 'Rang 3' at 3 hits and index 2 is 'Rang 1' at
     * 5 hits, so the top rank sits at the last index.
     */
    private Rank[] createRanks() {
        //Set ranks breaks
        Rank[] drawRanks = new Rank[3];
        drawRanks[2] = new Rank();
        drawRanks[2].name = "Rang 1";
        drawRanks[2].hits = 5;
        drawRanks[1] = new Rank();
        drawRanks[1].name = "Rang 2";
        drawRanks[1].hits = 4;
        drawRanks[0] = new Rank();
        drawRanks[0].name = "Rang 3";
        drawRanks[0].hits = 3;

        return drawRanks;
    }

    static void setupScreen(DrawOptions drawOptions, ScreenAdapter adapter, View view, int screenID) {
        // Only the screen's enabled flag, the adapter and the view reach ScreenAdapter.setup.
        ScreenAdapter.setup(drawOptions.screen.enabled, adapter, view);
    }

    DrawOptions createScreenModel(int screenID, Context context, ExtendedStatistics extendedStatistics) {
        DrawOptions drawOptions = new DrawOptions();
        drawOptions.settings = createDrawSettings();
        drawOptions.screen = ScreenConfig.forScreen(screenID, drawOptions.settings);
        // no statistics for a disabled screen once the user level is 4 or higher
        drawOptions.statistics = !drawOptions.screen.enabled
                && CommonUtils.getPreferences(context).getInt("savedUserLevel", 1) >= 4
                ? null : ScreenAdapter.createStatistics(extendedStatistics);
        return drawOptions;
    }
}
