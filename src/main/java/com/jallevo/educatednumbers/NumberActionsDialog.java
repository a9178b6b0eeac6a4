/*
 * Shows a dialog for one statistics row, either a single number or a pair, with its stats and a
 * button that adds all of its numbers to the user's choices or removes them, then saves the
 * choices.
 */
package com.jallevo.educatednumbers;

import android.app.*;

import java.text.MessageFormat;
import java.util.*;

public class NumberActionsDialog {
    public static void show(Activity activity, DrawOptions drawOptions, PurchaseHelper.UserChoices choices, int id,
                            Map<Integer, String[]> stats, ViewState state, Object unused) {
        String[] rowStats = stats.get(id);
        String item = drawOptions.statistics.get(id)[0];
        List<Integer> numbers = new ArrayList<>();
        // The item text, such as "3-17" for a pair or "5" for one number, is split on "-" into the
        // numbers the button acts on.
        for (String number : item.split("-")) {
            numbers.add(Integer.valueOf(number));
        }
        // The row counts as chosen only when every number in it is already chosen. Removing then
        // takes all of them out, while adding a pair where one number is already chosen adds only
        // the other.
        boolean chosen = choices.containsAll(numbers);
        new AlertDialog.Builder(activity).setTitle(item)
                .setMessage(MessageFormat.format(activity.getString(R.string.numberStats), rowStats[0], rowStats[1]))
                .setPositiveButton(chosen ? R.string.removeChoice : R.string.addChoice, (dialog, which) -> {
                    if (chosen) {
                        choices.removeAll(numbers);
                    } else {
                        choices.addAll(numbers);
                    }
                    choices.save();
                }).show();
    }
}
