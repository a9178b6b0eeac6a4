/*
 * Runs the sorted allocations or combinations query and shows its rows in the statistics list. A
 * click on a sort header goes to handleClick, which copies the current QueryParams, works out the
 * new order and direction, and starts LoadTask on the thread pool. The task queries in the
 * background, then on the UI thread stores the rows in the StatsHelper for export, refills the
 * statistics map and sets a new StatsAdapter. The caller must keep the returned QueryParams as the
 * current state for the next click.
 */
package com.jallevo.educatednumbers;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.*;
import android.widget.ListView;

import java.util.*;

public class StatsHelper {
    private final Activity activity;
    /**
     * Rows of the last finished query, read by DataExporter.exportStatistics; the list stays empty
     * until a LoadTask completes.
     */
    public List<String[]> rows = new ArrayList<>();

    public StatsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Current query state: which view is shown, plus a separate order clause and direction for
     * each view, so switching views keeps each view's sort.
     */
    public static class QueryParams implements Cloneable {
        public boolean allocations, combinations, allocationsDescending, combinationsDescending;
        public String allocationsOrder, combinationsOrder, dbName;
        public Activity activity;
        public DrawOptions drawOptions;
        public View rootView;

        @Override
        public QueryParams clone() {
            try {
                return (QueryParams) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class SortOptions {
        /**
         * Maps each sort header's view id to the view column it sorts by; these names go straight
         * into the SQL order clause.
         */
        public final Map<Integer, String> columns = new HashMap<>();

        public SortOptions() {
            columns.put(R.id.sortItem, "item");
            columns.put(R.id.sortHits, "hits");
            columns.put(R.id.sortLast, "lastAppearDrawID");
        }
    }

    public static class LoadTask extends AsyncTask<QueryParams, Void, List<String[]>> {
        private final StatsHelper statsHelper;
        private final QueryParams queryParams;

        public LoadTask(StatsHelper statsHelper, QueryParams queryParams, SortOptions sortOptions, Object unused) {
            this.statsHelper = statsHelper;
            // The queryParams kept here is the same object that is later passed to execute, and
            // onPostExecute reads drawOptions and rootView from it.
            this.queryParams = queryParams;
        }

        @Override
        protected List<String[]> doInBackground(QueryParams... params) {
            QueryParams query = params[0];
            // allocations picks the single-number view, otherwise the pairs view is used. The
            // order field is appended unchanged, so it must hold a full "order by column" clause,
            // as handleClick writes.
            String sql = query.allocations
                    ? "select item, hits, lastAppearDrawID from allocations " + query.allocationsOrder + (query.allocationsDescending ? " desc" : "")
                    : "select item, hits, lastAppearDrawID from combinations " + query.combinationsOrder + (query.combinationsDescending ? " desc" : "");
            return CommonUtils.query(query.activity, query.dbName, sql);
        }

        @Override
        protected void onPostExecute(List<String[]> rows) {
            statsHelper.rows = rows;
            Map<Integer, String> texts = new LinkedHashMap<>();
            // An existing statistics map is refilled in place, so every other holder of that map
            // sees the new rows.
            ExtendedStatistics statistics = queryParams.drawOptions.statistics == null ? new ExtendedStatistics() : queryParams.drawOptions.statistics;
            statistics.clear();
            for (String[] row : rows) {
                int id = 0;
                // The id packs the item's numbers in base 100: "5" gives 5, and "3-17" gives 3 *
                // 100 + 17 = 317. It stays unique while numbers are below 100, which the two-digit
                // limit in readNumbers keeps.
                for (String number : row[0].split("-")) {
                    id = id * 100 + Integer.parseInt(number);
                }
                statistics.put(id, row);
                // The row text is the three columns joined by six spaces, in query order, which
                // the LinkedHashMap preserves.
                texts.put(id, String.join("      ", row));
            }
            DrawListHelper.StatsAdapter adapter = new DrawListHelper.StatsAdapter(statsHelper.activity);
            // A new adapter on every load replaces the old list contents entirely.
            adapter.show(texts);
            ((ListView) queryParams.rootView.findViewById(R.id.statsList)).setAdapter(adapter);
        }
    }

    public static void createOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.stats, menu);
    }

    public static void hideSections(View rootView, int[] sectionIds, int visibility) {
        for (int id : sectionIds) {
            rootView.findViewById(id).setVisibility(visibility);
        }
    }

    public static QueryParams handleClick(int id, QueryParams queryParams, StatsHelper statsHelper, SortOptions sortOptions) {
        String column = sortOptions.columns.get(id);
        if (column == null) {
            // Ids that are not sort headers, such as list rows, return null and start no query, so
            // the caller keeps its current params.
            return null;
        }
        QueryParams query = queryParams.clone();
        // Clicking the header already in use flips the direction, and a different header starts
        // ascending. For example, tapping hits three times gives "order by hits", then descending,
        // then ascending again.
        String order = "order by " + column;
        if (query.allocations) {
            query.allocationsDescending = order.equals(query.allocationsOrder) && !query.allocationsDescending;
            query.allocationsOrder = order;
        } else {
            query.combinationsDescending = order.equals(query.combinationsOrder) && !query.combinationsDescending;
            query.combinationsOrder = order;
        }
        // The thread pool lets this load run alongside other AsyncTasks instead of waiting on the
        // default serial executor.
        new LoadTask(statsHelper, query, sortOptions, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
        return query;
    }

    public static void setOnClickListeners(View rootView, View.OnClickListener listener) {
        // A new SortOptions yields the same three header ids, because its constructor always fills
        // the same entries. Header taps and list row taps reach the same listener, and a row
        // view's id is its row key, so handleClick returns null for it.
        for (int id : new SortOptions().columns.keySet()) {
            rootView.findViewById(id).setOnClickListener(listener);
        }
        ((ListView) rootView.findViewById(R.id.statsList)).setOnItemClickListener((parent, view, position, id) -> listener.onClick(view));
    }

    /**
     * A long press on a statistics row passes on the row view, whose id is the row key set by
     * StatsAdapter.
     */
    public static void setOnLongClickListeners(View rootView, View.OnLongClickListener listener) {
        ((ListView) rootView.findViewById(R.id.statsList)).setOnItemLongClickListener((parent, view, position, id) -> listener.onLongClick(view));
    }
}
