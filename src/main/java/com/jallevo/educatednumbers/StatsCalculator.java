/*
 * Looks up a statistics row by id and returns its hits and lastAppearDrawID columns without the
 * item text; an id missing from the map throws NullPointerException.
 */
package com.jallevo.educatednumbers;

public class StatsCalculator {
    public final DrawOptions drawOptions;

    public StatsCalculator(DrawOptions drawOptions) {
        this.drawOptions = drawOptions;
    }

    public String[] calculate(int id) {
        String[] row = drawOptions.statistics.get(id);
        return new String[]{row[1], row[2]};
    }
}
