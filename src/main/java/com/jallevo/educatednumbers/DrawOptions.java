/*
 * Plain holder for the settings, screen layout and statistics map shared across the helpers. All
 * fields are public and start as null or zero, so whoever builds it must fill them before use.
 * StatsHelper.LoadTask refills statistics when it is set, and NumberActionsDialog and
 * StatsCalculator read it by row id.
 */
package com.jallevo.educatednumbers;

import java.util.Map;

public class DrawOptions {
    public Settings settings;
    public ScreenConfig screen;
    public ExtendedStatistics statistics;

    public static class Settings {
        public String[] titles, drawTimes;
        public boolean customTitles, hasBonus, hasExtra, showGains, showGainTotals, showGainDetails;
        /**
         * drawSize and maxNumber drive the number checks in DrawListHelper.readNumbers.
         */
        public int delayMillis, maxCombinations, combinationOffset, numberRange, columnCount, drawSize, minHits, maxHits,
                bonusCount, extraCount, maxNumber, numberOffset;
        public ScreenConfig containerLayout;
        public Rank[] ranks;
        public Object rankComputation;
        public Map<String, Integer> versionMap;
    }
}
