/*
 * Builds the draw list screen: column titles, a list backed by StatsAdapter, dialogs to search for
 * numbers and to add a user draw, and DrawsLoadTask, which refreshes the data. The task fetches
 * new draws when remote use is on, then builds the month list and the per-number hit counts off
 * the UI thread, and finally hands the adapter and counts to the DrawListListener and fills the
 * month spinner. Display is left to the listener: choosing a month, a search and a saved draw all
 * end in listener.showDraws or listener.loadDraws. readNumbers is the single check on typed
 * numbers for both dialogs.
 */
package com.jallevo.educatednumbers;

import android.app.*;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.*;
import android.widget.*;

import java.text.*;
import java.util.*;

public class DrawListHelper {
    /**
     * Passed to showDraws as the marker for chosen numbers.
     */
    static final String CHOSEN_MARK = "*";

    public static void createOptionsMenu(Activity activity, Menu menu, DrawOptions drawOptions, MenuInflater inflater) {
        inflater.inflate(R.menu.draw_list, menu);
    }

    public static void init(Activity activity, DrawOptions drawOptions, View rootView, int defaultShowDrawsCount, int[] titleColors, boolean firstLoad) {
        LinearLayout titles = rootView.findViewById(R.id.drawTitles);
        // There is one title per color, each with width 0 and weight 1 so the titles share the row
        // equally; settings.titles needs at least as many entries as titleColors.
        for (int i = 0; i < titleColors.length; i++) {
            TextView title = new TextView(activity);
            title.setText(drawOptions.settings.titles[i]);
            title.setTextColor(titleColors[i]);
            titles.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // init must run before DrawsLoadTask finishes, because onPostExecute casts this adapter
        // back out of the list.
        getDrawList(rootView).setAdapter(new StatsAdapter(activity));
    }

    public static ListView getDrawList(View rootView) {
        return rootView.findViewById(R.id.drawList);
    }

    // "3,17,22", or null (and says why) unless different numbers from 1 to maxNumber, drawSize of them or fewer
    static String readNumbers(Activity activity, String text, DrawOptions.Settings settings, boolean exact) {
        TreeSet<Integer> numbers = new TreeSet<>();
        // Runs of spaces and commas separate the parts, so "22 3,,17" yields 22, 3 and 17. A part
        // that is not one or two digits becomes 0.
        for (String number : text.trim().split("[ ,]+")) {
            int n = number.matches("\\d{1,2}") ? Integer.parseInt(number) : 0;
            // A 0, a number above maxNumber, or a repeat (add returns false) empties the set and
            // stops the loop, so one bad part rejects the whole input through the empty check
            // below.
            if (n < 1 || n > settings.maxNumber || !numbers.add(n)) {
                numbers.clear();
                break;
            }
        }
        // With exact, as when adding a draw, exactly drawSize numbers are required, while a search
        // accepts 1 to drawSize. The toast shows the allowed count or range, together with
        // maxNumber.
        if (numbers.isEmpty() || numbers.size() > settings.drawSize || exact && numbers.size() < settings.drawSize) {
            CommonUtils.toast(activity, R.string.wrongNumbers, exact ? settings.drawSize : "1 - " + settings.drawSize, settings.maxNumber);
            return null;
        }
        // A TreeSet iterates in ascending order, so "22 3 17" comes back as "3,17,22", the form
        // writeDraw splits.
        return TextUtils.join(",", numbers);
    }

    public static void search(Activity activity, DrawOptions drawOptions, String dbName, View rootView, DrawListListener listener) {
        EditText input = new EditText(activity);
        new AlertDialog.Builder(activity).setTitle(R.string.search).setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String numbers = readNumbers(activity, input.getText().toString(), drawOptions.settings, false);
                    if (numbers != null) {
                        // The search reuses the per-number counts held by the current
                        // StatsAdapter, which DrawsLoadTask put there.
                        listener.showDraws(listener.getStatsAdapter().stats, numbers, CHOSEN_MARK, "", "", true);
                    }
                }).show();
    }

    public static void addNewDraw(Activity activity, DrawOptions drawOptions, String dbName, DrawOptions.Settings settings, String language,
                                  String drawDate, String drawNumbers, View rootView, DrawListListener listener, boolean firstLoad) {
        LinearLayout inputs = new LinearLayout(activity);
        inputs.setOrientation(LinearLayout.VERTICAL);
        EditText date = new EditText(activity);
        EditText numbersInput = new EditText(activity);
        inputs.addView(date);
        inputs.addView(numbersInput);
        new AlertDialog.Builder(activity).setTitle(R.string.addNewDraw).setView(inputs)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Non-lenient parsing rejects out-of-range fields instead of rolling them into
                    // the next unit. Formatting the parsed value back stores it in one fixed form
                    // with zero-padded fields.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                    format.setLenient(false);
                    String entered;
                    try {
                        entered = format.format(format.parse(date.getText().toString()));
                    } catch (ParseException e) {
                        CommonUtils.toast(activity, R.string.wrongDate);
                        return;
                    }
                    String numbers = readNumbers(activity, numbersInput.getText().toString(), settings, true);
                    if (numbers == null) {
                        return;
                    }
                    // A user draw gets the next drawID, one above the largest stored ID, or 1 on
                    // an empty table.
                    String drawID = CommonUtils.query(activity, dbName, "select ifnull(max(drawID), 0) + 1 from draws").get(0)[0];
                    SQLiteDatabase db = CommonUtils.openDatabase(activity, drawOptions, dbName);
                    // userDraw 1 marks the draw as hand-entered; deleteUserArchive and the month
                    // flag in DrawsLoadTask both rely on this.
                    CommonUtils.writeDraw(db, Integer.parseInt(drawID), entered, numbers, 1);
                    db.close();
                    // loadDraws makes the listener reload the list so the new draw appears.
                    listener.loadDraws();
                }).show();
    }

    /**
     * Shows row texts while remembering each row's integer key, and getView sets that key as the
     * row view's id. stats holds per-number hit counts as text and is replaced by DrawsLoadTask.
     */
    public static class StatsAdapter extends ArrayAdapter<String> {
        public Map<Integer, String> stats = new HashMap<>();
        private final List<Integer> ids = new ArrayList<>();

        public StatsAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        public void show(Map<Integer, String> rows) {
            clear();
            ids.clear();
            // ids and the items are filled from the same map, whose keySet and values iterate in
            // the same order, so position i has key ids.get(i). A LinkedHashMap keeps the caller's
            // order.
            ids.addAll(rows.keySet());
            addAll(rows.values());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            // The view id is the row key, for example 317 for the pair 3-17 in StatsHelper, so the
            // view handed to item click listeners carries it.
            view.setId(ids.get(position));
            return view;
        }
    }

    /**
     * Of the int[] argument, only params[0][1] is read; it fills the label of the first spinner
     * entry.
     */
    public static class DrawsLoadTask extends AsyncTask<int[], Void, List<String>> {
        private final Activity activity;
        private final String dbName, server;
        private final View rootView;
        private final DrawListListener listener;
        private final boolean remoteEnabled;
        /**
         * Filled on the background thread and handed to the UI only in onPostExecute, after
         * doInBackground has finished.
         */
        private final Map<Integer, String> stats = new HashMap<>();

        public DrawsLoadTask(Activity activity, DrawOptions drawOptions, String dbName, String server, View rootView, DrawListListener listener,
                             DrawOptions.Settings settings, String language, boolean remoteEnabled, SharedPreferences appSettings,
                             int maxDrawsCount, int defaultShowDrawsCount, boolean firstLoad, boolean debugMode) {
            this.activity = activity;
            this.dbName = dbName;
            this.server = server;
            this.rootView = rootView;
            this.listener = listener;
            this.remoteEnabled = remoteEnabled;
        }

        @Override
        protected List<String> doInBackground(int[]... params) {
            // A failed fetch is only logged, so the data stored locally still loads.
            if (remoteEnabled) {
                try {
                    CommonUtils.fetchDraws(activity, dbName, server, false);
                } catch (Exception e) {
                    CommonUtils.log("DrawsLoadTask", e.toString());
                }
            }
            List<String> months = new ArrayList<>();
            // Spinner position 0 is the latest-draws entry, and the months follow it, newest
            // first.
            months.add(MessageFormat.format(activity.getString(R.string.latestDraws), params[0][1]));
            for (String[] month : CommonUtils.query(activity, dbName,
                    "select substr(drawDate, 1, 7) as month, max(userDraw) from draws group by month order by month desc")) {
                // Such months get the userDrawExists suffix, which the spinner listener strips off
                // again before passing the month on.
                months.add(month[0] + (month[1].equals("1") ? activity.getString(R.string.userDrawExists) : ""));
            }
            // Counts the draws each number appeared in, keyed by the number.
            for (String[] number : CommonUtils.query(activity, dbName, "select number, count(*) from drawNumbers group by number")) {
                stats.put(Integer.valueOf(number[0]), number[1]);
            }
            return months;
        }

        @Override
        protected void onPostExecute(List<String> months) {
            StatsAdapter adapter = (StatsAdapter) getDrawList(rootView).getAdapter();
            // Replacing the adapter's map lets the search dialog, which reads
            // getStatsAdapter().stats, see the new counts.
            adapter.stats = stats;
            listener.setStatsAdapter(adapter);
            Spinner spinner = rootView.findViewById(R.id.monthSpinner);
            spinner.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, months));
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String month = months.get(position);
                    // Position 0 passes an empty month filter. Other positions pass the month with
                    // the suffix removed, while the full label goes in as spinnerSelectedMonth.
                    listener.showDraws(stats, null, CHOSEN_MARK, month,
                            position == 0 ? "" : month.replace(activity.getString(R.string.userDrawExists), ""), false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }
}
