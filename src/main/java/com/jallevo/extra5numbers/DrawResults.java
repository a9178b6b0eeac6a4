/*
 * Fills the draw list with one text row per stored draw, newest first. Each row marks the user's
 * chosen numbers, adds each number's statistic in parentheses and ends with the rank earned by the
 * count of chosen hits. show builds a filtered query, reads it through CommonUtils.query and hands
 * the rows, keyed by draw ID, to the list's StatsAdapter.
 */
package com.jallevo.extra5numbers;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import com.jallevo.educatednumbers.*;

import java.util.*;

public class DrawResults {
    private final Activity activity;
    private final String dbName;
    private final DrawOptions drawOptions;
    private final SharedPreferences appSettings;
    private final View rootView;

    public DrawResults(Activity activity, String dbName, DrawOptions drawOptions, SharedPreferences appSettings, Object unused, View rootView) {
        this.activity = activity;
        this.dbName = dbName;
        this.drawOptions = drawOptions;
        this.appSettings = appSettings;
        this.rootView = rootView;
    }

    /**
     * A new UserChoices is read from the preferences on each call, so show always sees the latest
     * saved choices.
     */
    public PurchaseHelper.UserChoices getChoices() {
        return new PurchaseHelper.UserChoices(appSettings);
    }

    public void show(Map<Integer, String> initStatsMap, String userChoicesResultList, String isUserChosenNumber,
                     String spinnerSelectedMonth, String useDateSelected, boolean isSearch) {
        PurchaseHelper.UserChoices choices = getChoices();
        List<String> args = new ArrayList<>();
        String where = "";
        // Each searched number adds its own subquery, so a draw must hold all of them; "3,4" adds
        // two clauses and two arguments.
        if (isSearch) {
            for (String number : userChoicesResultList.split(",")) {
                where += " and drawID in (select drawID from drawNumbers where number = ?)";
                args.add(number);
            }
        } else if (!useDateSelected.isEmpty()) {
            where = " and drawDate like ?";
            args.add(useDateSelected + "%");
        }
        // The limit is the last placeholder, so it is added last: 30 rows when nothing filters,
        // otherwise -1, which SQLite reads as no limit.
        args.add(where.isEmpty() ? String.valueOf(MainActivityFragment.defaultShowDrawsCount) : "-1");
        Map<Integer, String> rows = new LinkedHashMap<>();
        for (String[] draw : CommonUtils.query(activity, dbName, "select drawID, drawDate, numbers from draws where 1" + where
                + " order by drawID desc limit ?", args.toArray(new String[0]))) {
            String row = draw[0] + "   " + draw[1] + "  ";
            int hits = 0;
            for (String number : draw[2].split(",")) {
                boolean chosen = choices.contains(Integer.valueOf(number));
                hits += chosen ? 1 : 0;
                row += " " + number + (chosen ? isUserChosenNumber : "") + "(" + initStatsMap.get(Integer.valueOf(number)) + ")";
            }
            String rank = "";
            // Every rank whose hit threshold is met overwrites the one before, so the last
            // matching rank in list order wins, and no match leaves the rank empty.
            for (Rank next : drawOptions.settings.ranks) {
                if (hits >= next.hits) {
                    rank = next.name;
                }
            }
            rows.put(Integer.valueOf(draw[0]), row + "   " + rank);
        }
        ((DrawListHelper.StatsAdapter) DrawListHelper.getDrawList(rootView).getAdapter()).show(rows);
    }
}
