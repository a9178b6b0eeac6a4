/*
 * Backs the data info screen. onCreateView wires five buttons to this fragment and creates the
 * BackupHelper, and onClick dispatches on the clicked view's id. Backup runs through that
 * BackupHelper instance and receives the three backup-related buttons. Restore and delete use
 * static BackupHelper calls with the same database name, debug flag, settings and language. An
 * internet update starts only when NetworkChecker reports a connection, and re-inserting draw data
 * is left to the activity.
 */
package com.jallevo.extra5numbers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jallevo.educatednumbers.BackupHelper;
import com.jallevo.educatednumbers.NetworkChecker;

public class DataInfoFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    /**
     * Created in onCreateView before any button can be clicked; it is also passed to the activity
     * when an internet update starts.
     */
    BackupHelper backupManager;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBackup) {
            Button btnBackup = rootView.findViewById(R.id.btnBackup);
            Button btnRestore = rootView.findViewById(R.id.btnRestore);
            Button btnDeleteUserArchive = rootView.findViewById(R.id.btnDeleteUserArchive);
            // The three buttons are looked up again and passed in on each backup.
            backupManager.backup(btnBackup, btnRestore, btnDeleteUserArchive);
        } else if (v.getId() == R.id.btnRestore) {
            BackupHelper.restore(getActivity(), MainActivityFragment.drawOptions, "sampleapp.extra5numbers.db", rootView,
                    DrawConfigs.debugMode, MainActivityFragment.getSettings(), MainActivityFragment.getLanguage());

        } else if (v.getId() == R.id.btnDeleteUserArchive) {
            BackupHelper.deleteUserArchive(getActivity(), MainActivityFragment.drawOptions, "sampleapp.extra5numbers.db", rootView,
                    DrawConfigs.debugMode, MainActivityFragment.getSettings(), MainActivityFragment.getLanguage());

        } else if (v.getId() == R.id.doInternetUpdate) {
            NetworkChecker networkChecker = new NetworkChecker(getActivity());
            // Without a connection nothing starts; a long toast shows the no-internet title and
            // message on separate lines.
            if (networkChecker.isConnected()) {
                ((MainActivityFragment) getActivity()).startInternetUpdate(getActivity(), backupManager, rootView.findViewById(R.id.btnBackup),
                        rootView.findViewById(R.id.btnRestore), rootView.findViewById(R.id.btnDeleteUserArchive));
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.noInternetTitle) + "\n"
                        + getResources().getString(R.string.noInternetMsg), Toast.LENGTH_LONG).show();
            }
        } else if (v.getId() == R.id.btnReInsertDrawData) {
            ((MainActivityFragment) getActivity()).reInsertDrawData(null, null, null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivityFragment) getActivity()).setCurrentScreen(9, true);
        rootView = inflater.inflate(R.layout.data_info_main, container, false);
        int adapterType = 9;
        //Common settings
        DrawConfigs.setupScreen(MainActivityFragment.drawOptions, MainActivityFragment.screenAdapter, rootView, adapterType);

        // One listener, this fragment, serves all five buttons, and onClick tells them apart by
        // id.
        Button button = rootView.findViewById(R.id.btnBackup);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.btnRestore);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.doInternetUpdate);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.btnDeleteUserArchive);
        button.setOnClickListener(this);
        button = rootView.findViewById(R.id.btnReInsertDrawData);
        button.setOnClickListener(this);

        //backup
        Button btnBackup = rootView.findViewById(R.id.btnBackup);
        Button btnRestore = rootView.findViewById(R.id.btnRestore);

        //updates
        BackupHelper.setupInternetUpdate(getActivity(), rootView.findViewById(R.id.doInternetUpdate), rootView);
        Button btnDeleteUserArchive = rootView.findViewById(R.id.btnDeleteUserArchive);
        // The helper is built with the root view and database name; setupButtons then gets the
        // backup, restore and delete buttons found above.
        backupManager = new BackupHelper(getActivity(), "sampleapp.extra5numbers.db", MainActivityFragment.drawOptions,
                rootView, DrawConfigs.debugMode);
        backupManager.setupButtons(btnBackup, btnRestore, btnDeleteUserArchive);

        //Other
        BackupHelper.showAppInfo(getActivity(), rootView,
                "https://draws.example", MainActivityFragment.getVersionName());

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // tell the Activity to rest the right menu item
        MainActivityFragment.selectMenuItem(getActivity(),
                getResources().getString(R.string.screenDataInfo));
    }
}
