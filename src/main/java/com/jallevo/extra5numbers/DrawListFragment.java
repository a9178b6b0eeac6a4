/*
 * Drives the draw list screen and implements DrawListListener, so DrawListHelper can call back
 * into it. onCreateView inflates the list, reads whether this is the first load and initialises
 * DrawListHelper. Only when the usrChooseStats preference is true, its default, does it enable the
 * options menu and start loading; otherwise a message dialog says no data was chosen. loadDraws
 * runs a DrawsLoadTask on the thread pool, and showDraws renders results through a new
 * DrawResults. The firstLoad flag goes to the load task, the remote check and the add-draw action.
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

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DataExporter;
import com.jallevo.educatednumbers.DrawListHelper;
import com.jallevo.educatednumbers.DrawListListener;
import com.jallevo.educatednumbers.MessageDialog;
import com.jallevo.educatednumbers.StartupState;

import java.util.Map;

public class DrawListFragment extends Fragment implements DrawListListener {
    /**
     * Starts true but is overwritten in onCreateView from StartupState before any load or menu
     * action reads it.
     */
    boolean firstLoad = true;
    private View rootView;
    /**
     * Kept only for the listener getter and setter; this class never reads it itself.
     */
    private DrawListHelper.StatsAdapter statsAdapter;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        DrawListHelper.createOptionsMenu(getActivity(), menu, MainActivityFragment.drawOptions, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionBar_search:
                DrawListHelper.search(getActivity(), MainActivityFragment.drawOptions, "sampleapp.extra5numbers.db", rootView, this);
                return true;
            case R.id.actionBar_checkRemoteForNewDraw:
                // When remote is disabled nothing runs, yet the item is still reported as handled.
                if (MainActivityFragment.isRemoteEnabled()) {
                    ((MainActivityFragment) getActivity()).checkRemoteForNewDraw(getActivity(), DrawListHelper.getDrawList(rootView), rootView, firstLoad);
                }
                return true;

            case R.id.actionBar_addNewDraw:
                DrawListHelper.addNewDraw(getActivity(), MainActivityFragment.drawOptions, "sampleapp.extra5numbers.db",
                        MainActivityFragment.getSettings(), MainActivityFragment.getLanguage(), "", "", rootView, this, firstLoad);
                return true;
            case R.id.actionBar_exportData:
                // Export works from the database name, not from any state loaded into this view.
                DataExporter.exportDraws(getActivity(), MainActivityFragment.drawOptions, "sampleapp.extra5numbers.db");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).setCurrentScreen(3, false);
        rootView = inflater.inflate(R.layout.draw_list_main_stats, container, false);
        firstLoad = StartupState.isFirstLoad(getActivity());

        DrawConfigs.setupScreen(MainActivityFragment.drawOptions, MainActivityFragment.screenAdapter, rootView, 3);

        DrawListHelper.init(getActivity(), MainActivityFragment.drawOptions, rootView, MainActivityFragment.defaultShowDrawsCount, MainActivityFragment.drawListSettings, firstLoad);

        // The preference defaults to true, so a first run loads draws. When it is false,
        // setHasOptionsMenu is never called and the menu stays hidden.
        if (CommonUtils.getPreferences(getActivity()).getBoolean("usrChooseStats", true)) {
            setHasOptionsMenu(true);
            loadDraws();
        } else {
            MessageDialog.show(getActivity(), getString(R.string.noDataChosenMsg));
        }
        return rootView;
    }

    @Override
    public void loadDraws() {
        DrawListHelper.DrawsLoadTask drawsLoadTask = new DrawListHelper.DrawsLoadTask(getActivity(), MainActivityFragment.drawOptions,
                "sampleapp.extra5numbers.db", "https://draws.example", rootView, this,
                MainActivityFragment.getSettings(), MainActivityFragment.getLanguage(), MainActivityFragment.isRemoteEnabled(),
                MainActivityFragment.appSettings, MainActivityFragment.maxDrawsCount, MainActivityFragment.defaultShowDrawsCount,
                firstLoad, DrawConfigs.debugMode);

        // The task gets {0, 30} in its first parameter slot and nulls in the other two.
        drawsLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new int[][]{{0, 30}, null, null});
    }

    @Override
    public void onStart() {
        super.onStart();
        //tell the Activity to rest the right menu item
        MainActivityFragment.selectMenuItem(getActivity(), getResources().getString(R.string.screenDrawslist));
    }

    @Override
    public DrawListHelper.StatsAdapter getStatsAdapter() {
        return statsAdapter;
    }

    @Override
    public void setStatsAdapter(DrawListHelper.StatsAdapter statsAdapter) {
        this.statsAdapter = statsAdapter;
    }

    @Override
    public void showDraws(Map<Integer, String> initStatsMap, String userChoicesResultList, String isUserChosenNumber,
                          String spinnerSelectedMonth, String useDateSelected, boolean isSearch) {
        // The userDrawExists text is removed from the selected month label before it is passed on,
        // so a label with that marker arrives as the plain month text.
        new DrawResults(getActivity(), "sampleapp.extra5numbers.db", MainActivityFragment.drawOptions,
                MainActivityFragment.appSettings, null, rootView).show(initStatsMap, userChoicesResultList,
                isUserChosenNumber, spinnerSelectedMonth.replace(getResources().getString(R.string.userDrawExists), ""), useDateSelected, isSearch);
    }
}
