/*
 * Shows the allocations statistics screen. onCreateView inflates the layout, sets up the upgrade
 * banner and hides the configured sections. It then starts a background StatsHelper.LoadTask whose
 * QueryParams ask for allocations sorted ascending by lastAppearDrawID. The fragment itself is the
 * click and long-click listener for the screen's views. Clicks go to StatsHelper.handleClick,
 * which either returns new query parameters that the fragment keeps, or null, which opens the
 * number actions dialog. statsHelper, sortOptions and queryParams are created in onCreateView
 * before the listeners are attached.
 */
package com.jallevo.extra5numbers;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.NumberActionsDialog;
import com.jallevo.educatednumbers.PurchaseHelper;
import com.jallevo.educatednumbers.StatsCalculator;
import com.jallevo.educatednumbers.StatsHelper;
import com.jallevo.educatednumbers.StatsUtils;
import com.jallevo.educatednumbers.ViewState;

import java.text.MessageFormat;

public class AllocationsFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Current query state; it is replaced by whatever non-null object handleClick returns, so each
     * later click builds on the latest parameters.
     */
    private StatsHelper.QueryParams queryParams;
    private View rootView;
    private StatsHelper statsHelper;
    /**
     * The same instance goes to the load task and to every handleClick call, so sort state carries
     * from one click to the next.
     */
    private StatsHelper.SortOptions sortOptions;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        StatsHelper.createOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Export receives the same statsHelper that was handed to the load task in onCreateView.
        if (item.getItemId() == R.id.actionBar_exportData) {
            DataExporter.exportStatistics(getActivity(), statsHelper, rootView);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        ((MainActivityFragment) getActivity()).setCurrentScreen(5, true);
        rootView = inflater.inflate(R.layout.extened_statistics_screen_allocations, container, false);
        int adapterType = 5;
        DrawConfigs.setupScreen(MainActivityFragment.drawOptions, MainActivityFragment.screenAdapter, rootView, adapterType);

        //Disable button if is not needed
        if (MainActivityFragment.drawOptions.screen.upgradeLevel > 0) {
            TextView tv = rootView.findViewById(R.id.popupWindowTvUpgrade);
            // MessageFormat puts the upgrade level into argument 0 of the string resource, so
            // level 2 fills that slot with 2.
            String tvText = MessageFormat.format(getActivity().getString(R.string.purchaseMsgToUpgradeVersion),
                    MainActivityFragment.drawOptions.screen.upgradeLevel);
            tv.setText(tvText);
            Button upgradeButton = rootView.findViewById(R.id.popupWindowBtnUpgrade);
            upgradeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The saved user level falls back to 1 when no preference has been stored yet.
                    PurchaseHelper.showUpgradeDialog(getActivity(), ((MainActivityFragment) getActivity()).getPurchaseManager(), MainActivityFragment.defaultShowDrawsCount, MainActivityFragment.appSettings,
                            null, CommonUtils.getPreferences(getActivity()).getInt("savedUserLevel",
                                    1), rootView);
                }
            });
        } else {
            // With no upgrade level the separator and message container are set to GONE, so they
            // take no layout space.
            rootView.findViewById(R.id.upgradeButtonSeperator).setVisibility(View.GONE);
            rootView.findViewById(R.id.upgradeMsgContainer).setVisibility(View.GONE);
        }

        //hide sections/blocks as defined for specific app settings
        StatsHelper.hideSections(rootView, MainActivityFragment.drawOptions.screen.hiddenSections, View.GONE);

        statsHelper = new StatsHelper(getActivity());
        sortOptions = new StatsHelper.SortOptions();
        queryParams = new StatsHelper.QueryParams();
        // Only the allocations flag is set, and the initial order is ascending by
        // lastAppearDrawID.
        queryParams.allocations = true;
        queryParams.allocationsOrder = "order by lastAppearDrawID";
        queryParams.allocationsDescending = false;
        // These context fields are assigned again in onClick before each handleClick call.
        queryParams.activity = getActivity();
        queryParams.drawOptions = MainActivityFragment.drawOptions;
        queryParams.dbName = "sampleapp.extra5numbers.db";
        queryParams.rootView = rootView;
        // THREAD_POOL_EXECUTOR lets this load run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        new StatsHelper.LoadTask(statsHelper, queryParams, sortOptions, null)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryParams, null, null);

        // Listeners are attached only after queryParams, sortOptions and statsHelper exist,
        // because onClick reads all three.
        StatsHelper.setOnClickListeners(rootView, this);
        StatsHelper.setOnLongClickListeners(rootView, this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, so the menu highlights this screen whenever it
        // becomes visible.
        MainActivityFragment.selectMenuItem(getActivity(), getResources().getString(R.string.screenAllocations));
    }

    @Override
    public void onClick(View v) {
        // Activity, drawOptions, database name and root view are reassigned on every click, so
        // handleClick always gets the current activity and the current static drawOptions.
        queryParams.activity = getActivity();
        queryParams.drawOptions = MainActivityFragment.drawOptions;
        queryParams.dbName = "sampleapp.extra5numbers.db";
        queryParams.rootView = rootView;
        StatsHelper.QueryParams allocationsQueryParams = StatsHelper.handleClick(v.getId(), queryParams, statsHelper, sortOptions);
        // A null result is treated as a click on an item and opens its actions; otherwise the
        // returned parameters replace the current ones.
        if (allocationsQueryParams == null) {
            showItemActions(v);
        } else {
            queryParams = allocationsQueryParams;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false reports the long press as not consumed.
        showItemActions(v);
        return false;
    }

    private void showItemActions(View v) {
        // Builds a new DrawResults only to read the user's choices. These go to the dialog
        // together with statistics built from the activity's ViewState, keyed by the clicked
        // view's id.
        PurchaseHelper.UserChoices choices = new DrawResults(getActivity(), "sampleapp.extra5numbers.db", MainActivityFragment.drawOptions,
                MainActivityFragment.appSettings, null, rootView).getChoices();
        ViewState state = ((MainActivityFragment) getActivity()).getViewState();
        NumberActionsDialog.show(getActivity(), MainActivityFragment.drawOptions, choices, v.getId(), StatsUtils.buildStats(state,
                new StatsCalculator(MainActivityFragment.drawOptions), true), state, null);
    }
}
