/*
 * List adapter that shows titles in a row layout with an activated state. setup only enables or
 * disables the given view, and createStatistics empties the given map and returns that same
 * instance.
 */
package com.jallevo.educatednumbers;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

public class ScreenAdapter extends ArrayAdapter<String> {
    public ScreenAdapter(Context context, String[] titles) {
        super(context, android.R.layout.simple_list_item_activated_1, titles);
    }

    public static void setup(boolean enabled, ScreenAdapter adapter, View view) {
        view.setEnabled(enabled);
    }

    public static ExtendedStatistics createStatistics(ExtendedStatistics extendedStatistics) {
        extendedStatistics.clear();
        return extendedStatistics;
    }
}
