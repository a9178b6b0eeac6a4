/*
 * Callbacks from DrawListHelper to the screen that owns the draw list: reloading, holding the
 * StatsAdapter, and showing draws filtered by chosen numbers or by month.
 */
package com.jallevo.educatednumbers;

import java.util.Map;

public interface DrawListListener {
    void loadDraws();

    DrawListHelper.StatsAdapter getStatsAdapter();

    void setStatsAdapter(DrawListHelper.StatsAdapter statsAdapter);

    void showDraws(Map<Integer, String> initStatsMap, String userChoicesResultList, String isUserChosenNumber,
                   String spinnerSelectedMonth, String useDateSelected, boolean isSearch);
}
