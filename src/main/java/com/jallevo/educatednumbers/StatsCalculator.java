package com.jallevo.educatednumbers;

import java.util.Set;

public class StatsCalculator {
    private final DrawOptions drawOptions;

    public StatsCalculator(DrawOptions drawOptions) {
        this.drawOptions = drawOptions;
    }

    public Set<Integer> ids() {
        return drawOptions.statistics.keySet();
    }

    public String[] calculate(int id) {
        String[] row = drawOptions.statistics.get(id);
        return new String[]{row[1], row[2]};
    }
}
