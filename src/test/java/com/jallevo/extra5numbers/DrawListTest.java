package com.jallevo.extra5numbers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawListTest extends AppTest {
    @Test
    public void loadsDrawsFromServerNewestFirst() throws Exception {
        List<String> rows = rows(startServing(), R.id.drawList);
        assertEquals("2   2026-12-15 19:00   3*(2) 17*(1) 22*(1) 28(1) 31(1)   Rang 3", rows.get(0));
        assertEquals("1   2026-11-03 19:00   1(1) 2(1) 3*(2) 4(1) 5(1)   ", rows.get(1));
    }

    @Test
    public void monthListsItsDraws() throws Exception {
        MainActivityFragment activity = startServing();
        Spinner months = activity.findViewById(R.id.monthSpinner);
        assertEquals("Latest 30 draws", months.getItemAtPosition(0));
        months.setSelection(2);
        await(() -> false, 3);
        assertEquals(List.of("1   2026-11-03 19:00   1(1) 2(1) 3*(2) 4(1) 5(1)   "), rows(activity, R.id.drawList));
    }

    @Test
    public void searchListsDrawsHoldingAllNumbers() throws Exception {
        MainActivityFragment activity = startServing();
        shadowOf(activity).clickMenuItem(R.id.actionBar_search);
        answer("3, 17");
        assertEquals(1, rows(activity, R.id.drawList).size());
        assertTrue(rows(activity, R.id.drawList).get(0).startsWith("2 "));
    }

    @Test
    public void wrongEntriesAreRefused() throws Exception {
        MainActivityFragment activity = startServing();
        for (String numbers : new String[]{"3 36", "3 3", "1 2 3 4 5 6", "x"}) {
            shadowOf(activity).clickMenuItem(R.id.actionBar_search);
            answer(numbers);
            assertEquals("Enter 1 - 5 different numbers from 1 to 35.", getTextOfLatestToast());
        }
        shadowOf(activity).clickMenuItem(R.id.actionBar_addNewDraw);
        answer("2026-12-16 19:00", "1 2 3 4");
        assertEquals("Enter 5 different numbers from 1 to 35.", getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.actionBar_addNewDraw);
        answer("2026-02-30 19:00", "1 2 3 4 5");
        assertEquals("Enter the date as yyyy-MM-dd HH:mm.", getTextOfLatestToast());
        assertEquals(2, rows(activity, R.id.drawList).size());
    }

    @Test
    public void checkRemoteFetchesNewDraws() throws Exception {
        MainActivityFragment activity = startServing();
        Files.writeString(drawsFile, "[" + draw(3, "2026-12-16 19:00", "5,6,7,8,9") + "]");
        shadowOf(activity).clickMenuItem(R.id.actionBar_checkRemoteForNewDraw);
        await(() -> rows(activity, R.id.drawList).size() == 3, 40);
        assertEquals("New draws: 1", getTextOfLatestToast());
    }

    @Test
    public void addsUserDraw() throws Exception {
        MainActivityFragment activity = startServing();
        shadowOf(activity).clickMenuItem(R.id.actionBar_addNewDraw);
        answer("2026-10-01 15:00", "35 3 17 22 28");
        await(() -> rows(activity, R.id.drawList).size() == 3, 40);
        assertEquals("3   2026-10-01 15:00   3*(3) 17*(2) 22*(2) 28(2) 35(1)   Rang 3", rows(activity, R.id.drawList).get(0));
        assertEquals("2026-10 *", ((Spinner) activity.findViewById(R.id.monthSpinner)).getItemAtPosition(3));
    }

    @Test
    public void exportWritesDraws() throws Exception {
        MainActivityFragment activity = startServing();
        shadowOf(activity).clickMenuItem(R.id.actionBar_exportData);
        File file = new File(activity.getExternalFilesDir(null), "draws.csv");
        assertEquals("Saved to " + file, getTextOfLatestToast());
        assertEquals("\"1\",\"2026-11-03 19:00\",\"1,2,3,4,5\"", Files.readAllLines(file.toPath()).get(0));
    }

    @Test
    public void ranksFollowChosenHitsAndStoredDrawsShowOffline() throws Exception {
        serve(draw(1, "2026-12-01 19:00", "1,2,3,4,5"), draw(2, "2026-12-02 19:00", "1,2,3,4,9"),
                draw(3, "2026-12-03 19:00", "1,2,3,8,9"), draw(4, "2026-12-04 19:00", "1,2,7,8,9"));
        appSettings().edit().putString("userChoices", "1,2,3,4,5").commit();
        start().finish();
        server.stop(0);
        MainActivityFragment activity = start();
        await(() -> rows(activity, R.id.drawList).size() == 4, 40);
        String[] ranks = {"", "Rang 3", "Rang 2", "Rang 1"};
        for (int i = 0; i < ranks.length; i++) {
            assertTrue(rows(activity, R.id.drawList).get(i).endsWith("   " + ranks[i]));
        }
    }

    @Test
    public void statisticsOffShowsMessageOnly() {
        appSettings().edit().putBoolean("usrChooseStats", false).commit();
        MainActivityFragment activity = start();
        assertEquals(activity.getString(R.string.noDataChosenMsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(0, ((Spinner) activity.findViewById(R.id.monthSpinner)).getCount());
    }
}
