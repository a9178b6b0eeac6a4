/*
 * Maps every statistic ID in the calculator's draw options to the string array that calculate
 * returns for it, in a new unordered HashMap.
 */
package com.jallevo.educatednumbers;

import java.util.*;

public class StatsUtils {
    public static Map<Integer, String[]> buildStats(ViewState state, StatsCalculator calculator, boolean all) {
        Map<Integer, String[]> stats = new HashMap<>();
        for (int id : calculator.drawOptions.statistics.keySet()) {
            stats.put(id, calculator.calculate(id));
        }
        return stats;
    }
}
