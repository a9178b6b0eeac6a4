/*
 * Drives the activity under Robolectric against a local draw server started on a free port, whose
 * address is saved as serverUrl in the app preferences. Helpers serve draws, start the activity,
 * pump the main looper, poll until background fetches land, and read list rows, dialogs and the
 * database. Each test checks one screen or action through the text the user would see, and the
 * server is stopped after every test.
 */
package com.jallevo.extra5numbers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.*;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.*;
import android.view.View;
import android.widget.*;

import com.google.firebase.messaging.RemoteMessage;
import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.stubs.DrawServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityFragmentTest {
    /**
     * This is the row expected for draw 1 when the choices are 3,17,22. Only 3 is starred, and its
     * count is 2 because both draws hold it; with one hit, no rank follows the last three spaces.
     */
    static final String NOVEMBER = "1   2026-11-03 19:00   1(1) 2(1) 3*(2) 4(1) 5(1)   ";
    Path drawsFile;
    HttpServer server;
    MainActivityFragment activity;

    /**
     * Builds the JSON by concatenation, so the values must not hold quotes.
     */
    static String draw(int id, String date, String numbers) {
        return "{\"drawID\":" + id + ",\"drawDate\":\"" + date + "\",\"numbers\":\"" + numbers + "\"}";
    }

    static SharedPreferences appSettings() {
        return CommonUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Port 0 lets the system pick a free port, and commit writes the URL synchronously, before the
     * activity starts reading it.
     */
    void serve(String... draws) throws Exception {
        drawsFile = Files.createTempFile("draws", ".json");
        Files.writeString(drawsFile, "[" + String.join(",", draws) + "]");
        server = DrawServer.start(drawsFile, 0);
        appSettings().edit().putString("serverUrl", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    void startServing(int position) throws Exception {
        serve(draw(1, "2026-11-03 19:00", "1,2,3,4,5"), draw(2, "2026-12-15 19:00", "3,17,22,28,31"));
        appSettings().edit().putString("userChoices", "3,17,22").commit();
        start();
        await(() -> rows(R.id.drawList).size() == 2);
        if (position > 0) {
            ((ListView) activity.findViewById(R.id.navList)).performItemClick(null, position, position);
            idle();
            // Position 3, the data info screen, has no stats list, so only the other screens wait
            // for stats rows.
            await(() -> position == 3 || !rows(R.id.statsList).isEmpty());
        }
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    void start() {
        activity = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
    }

    /**
     * Runs every task queued on the main looper, such as fragment commits and runOnUiThread posts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 100 times with 50 ms pauses, about five seconds in all. It idles in between so
     * results posted from background threads get run, and the final assert fails if the condition
     * never holds.
     */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            idle();
            LockSupport.parkNanos(50_000_000);
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }

    /**
     * A list that has no adapter yet gives an empty list instead of failing.
     */
    List<String> rows(int listId) {
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void menu(int item, String... inputs) {
        shadowOf(activity).clickMenuItem(item);
        answer(inputs);
    }

    /**
     * A lone EditText gets the first input; otherwise input i goes to child i of the dialog's
     * LinearLayout. With no inputs, only the positive button is pressed.
     */
    static void answer(String... inputs) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) (view instanceof EditText ? view : ((LinearLayout) view).getChildAt(i))).setText(inputs[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    Spinner months() {
        return activity.findViewById(R.id.monthSpinner);
    }

    /**
     * The argument follows "from", so it may carry a where clause, as the notification test does.
     */
    static String count(String rows) {
        return CommonUtils.query(RuntimeEnvironment.getApplication(), "sampleapp.extra5numbers.db", "select count(*) from " + rows).get(0)[0];
    }

    static SQLiteDatabase database() {
        return CommonUtils.openDatabase(RuntimeEnvironment.getApplication(), null, "sampleapp.extra5numbers.db");
    }

    @Test
    public void startsOnDrawListAndOpensEachScreen() {
        start();
        ListView navigation = activity.findViewById(R.id.navList);
        Class<?>[] screens = {DrawListFragment.class, AllocationsFragment.class, CombinationsFragment.class, DataInfoFragment.class};
        // With i running from 4 down to 1, i % 4 checks positions 0, 3, 2 and 1 in turn. The draw
        // list is checked first, then each screen that was clicked at position i - 1 in the step
        // before.
        for (int i = 4; i > 0; i--) {
            assertEquals(screens[i % 4], activity.getFragmentManager().findFragmentById(R.id.container).getClass());
            assertEquals(i % 4, navigation.getCheckedItemPosition());
            navigation.performItemClick(null, i - 1, 0);
            idle();
        }
    }

    @Test
    public void loadsDrawsFromServerNewestFirst() throws Exception {
        startServing(0);
        // Draw 2 holds all three choices, so its three hits give Rang 3, and it comes first
        // because it has the larger drawID.
        assertEquals(List.of("2   2026-12-15 19:00   3*(2) 17*(1) 22*(1) 28(1) 31(1)   Rang 3", NOVEMBER), rows(R.id.drawList));
    }

    @Test
    public void monthListsItsDraws() throws Exception {
        startServing(0);
        assertEquals("Latest 30 draws", months().getItemAtPosition(0));
        // Position 0 is the latest-draws entry; position 2 is expected to hold November, whose
        // only draw is draw 1.
        months().setSelection(2);
        idle();
        assertEquals(List.of(NOVEMBER), rows(R.id.drawList));
    }

    @Test
    public void searchListsDrawsHoldingAllNumbersAndRefusesWrongOnes() throws Exception {
        startServing(0);
        // These are refused in turn: a number above 35, a repeated number, and six numbers.
        for (String numbers : new String[]{"3 36", "3 3", "1 2 3 4 5 6"}) {
            menu(R.id.actionBar_search, numbers);
            assertEquals("Enter 1 - 5 different numbers from 1 to 35.", getTextOfLatestToast());
        }
        assertEquals(2, rows(R.id.drawList).size());
        // Only draw 1 holds both 3 and 4, and the comma-and-space separator is accepted.
        menu(R.id.actionBar_search, "3, 4");
        assertEquals(List.of(NOVEMBER), rows(R.id.drawList));
    }

    @Test
    public void checkRemoteFetchesNewDraws() throws Exception {
        startServing(0);
        // The file now holds only draw 3, and the server answers only draws above the stored ID,
        // so exactly one new draw arrives.
        Files.writeString(drawsFile, "[" + draw(3, "2026-12-16 19:00", "5,6,7,8,9") + "]");
        shadowOf(activity).clickMenuItem(R.id.actionBar_checkRemoteForNewDraw);
        await(() -> rows(R.id.drawList).size() == 3);
        assertEquals("New draws: 1", getTextOfLatestToast());
    }

    @Test
    public void addsUserDrawAndRefusesWrongOnes() throws Exception {
        startServing(0);
        menu(R.id.actionBar_addNewDraw, "2026-12-16 19:00", "1 2 3 4");
        assertEquals("Enter 5 different numbers from 1 to 35.", getTextOfLatestToast());
        menu(R.id.actionBar_addNewDraw, "2026-02-30 19:00", "1 2 3 4 5");
        assertEquals("Enter the date as yyyy-MM-dd HH:mm.", getTextOfLatestToast());
        // The user draw takes ID 3 and tops the list despite its earlier date, since rows are
        // ordered by drawID; number 3 now counts three appearances.
        menu(R.id.actionBar_addNewDraw, "2026-10-01 15:00", "35 3 17 22 28");
        await(() -> rows(R.id.drawList).size() == 3);
        assertEquals("3   2026-10-01 15:00   3*(3) 17*(2) 22*(2) 28(2) 35(1)   Rang 3", rows(R.id.drawList).get(0));
        assertEquals("2026-10 *", months().getItemAtPosition(3));
    }

    @Test
    public void exportWritesDraws() throws Exception {
        startServing(0);
        shadowOf(activity).clickMenuItem(R.id.actionBar_exportData);
        File file = new File(activity.getExternalFilesDir(null), "draws.csv");
        assertEquals("Saved to " + file, getTextOfLatestToast());
        assertEquals("\"1\",\"2026-11-03 19:00\",\"1,2,3,4,5\"", Files.readAllLines(file.toPath()).get(0));
    }

    @Test
    public void ranksFollowChosenHitsAndStoredDrawsShowOffline() throws Exception {
        // Against choices 1 to 5, the four draws give 5, 4, 3 and 2 hits. Listed newest first, 2
        // hits earn no rank, and 3, 4 and 5 hits earn Rang 3, 2 and 1.
        serve(draw(1, "2026-12-01 19:00", "1,2,3,4,5"), draw(2, "2026-12-02 19:00", "1,2,3,4,9"),
                draw(3, "2026-12-03 19:00", "1,2,3,8,9"), draw(4, "2026-12-04 19:00", "1,2,7,8,9"));
        appSettings().edit().putString("userChoices", "1,2,3,4,5").commit();
        start();
        await(() -> rows(R.id.drawList).size() == 4);
        // With the server stopped, the second start must still show all four draws from the
        // database.
        server.stop(0);
        start();
        await(() -> rows(R.id.drawList).size() == 4);
        String[] ranks = {"", "Rang 3", "Rang 2", "Rang 1"};
        for (int i = 0; i < ranks.length; i++) {
            assertTrue(rows(R.id.drawList).get(i).endsWith("   " + ranks[i]));
        }
    }

    @Test
    public void statisticsOffShowsMessageOnly() {
        appSettings().edit().putBoolean("usrChooseStats", false).commit();
        start();
        assertEquals("Draw statistics are turned off.", message());
        assertEquals(0, months().getCount());
    }

    @Test
    public void allocationsByLastDraw() throws Exception {
        startServing(1);
        // The columns are number, hits and last draw ID. Numbers 1, 2, 4 and 5 appear once, in
        // draw 1, while 3 appears in both draws, last in draw 2.
        assertEquals(List.of("1      1      1", "2      1      1", "4      1      1", "5      1      1", "3      2      2"),
                rows(R.id.statsList).subList(0, 5));
        assertEquals(View.GONE, activity.findViewById(R.id.upgradeMsgContainer).getVisibility());
    }

    @Test
    public void combinationsNeedLevelTwo() throws Exception {
        startServing(2);
        assertEquals("1-2      1      1", rows(R.id.statsList).get(0));
        // Combination rows still show, but at level 1 the upgrade prompt names level 2.
        assertEquals("This screen needs level 2.", ((TextView) activity.findViewById(R.id.popupWindowTvUpgrade)).getText());
    }

    @Test
    public void headerSortsAndFlips() throws Exception {
        startServing(1);
        // Nine numbers are listed. The first click puts 3, the only number with two hits, last at
        // index 8, and the second click flips it to the top.
        click(R.id.sortHits);
        await(() -> rows(R.id.statsList).get(8).startsWith("3 "));
        click(R.id.sortHits);
        await(() -> rows(R.id.statsList).get(0).equals("3      2      2"));
    }

    @Test
    public void numberActionsTakeOutAndAdd() throws Exception {
        startServing(1);
        ListView list = activity.findViewById(R.id.statsList);
        // Row 4 is number 3, and confirming removes it from 3,17,22. A long click on row 0, number
        // 1, then adds it, giving 1,17,22.
        shadowOf(list).performItemClick(4);
        assertEquals("Hits: 2, last draw: 2", message());
        answer();
        assertEquals("17,22", appSettings().getString("userChoices", null));
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        answer();
        assertEquals("1,17,22", appSettings().getString("userChoices", null));
    }

    @Test
    public void exportWritesStatisticsShown() throws Exception {
        startServing(2);
        shadowOf(activity).clickMenuItem(R.id.actionBar_exportData);
        File file = new File(activity.getExternalFilesDir(null), "statistics.csv");
        assertEquals("\"1-2\",\"1\",\"1\"", Files.readAllLines(file.toPath()).get(0));
    }

    @Test
    public void upgradeOnlyWhenPaid() throws Exception {
        startServing(2);
        // The unpaid round fails, so the paid round still starts at level 1 with the same prompt;
        // only the paid round raises the saved level to 2.
        for (boolean paid : new boolean[]{false, true}) {
            activity.getPurchaseManager().paid = paid;
            click(R.id.popupWindowBtnUpgrade);
            assertEquals("Your level: 1. Level 2 opens the combinations screen.", message());
            answer();
            assertEquals(paid ? 2 : 1, appSettings().getInt("savedUserLevel", 1));
            assertEquals(paid, !message().equals("The purchase did not go through."));
        }
    }

    @Test
    public void backupAndRestore() throws Exception {
        startServing(3);
        assertFalse(activity.findViewById(R.id.btnRestore).isEnabled());
        click(R.id.btnBackup);
        assertEquals("Backup saved.", getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btnRestore).isEnabled());
        // Writes a user draw after the backup, so that restoring must bring the draw count back to
        // the two draws backed up.
        CommonUtils.writeDraw(database(), 3, "2026-12-16 19:00", "1,2,3,4,5", 1);
        click(R.id.btnRestore);
        assertEquals("Backup restored.", getTextOfLatestToast());
        assertEquals("2", count("draws"));
    }

    @Test
    public void deleteUserArchive() throws Exception {
        startServing(3);
        CommonUtils.writeDraw(database(), 3, "2026-12-16 19:00", "1,2,3,4,5", 1);
        click(R.id.btnDeleteUserArchive);
        assertEquals("User draws deleted: 1", getTextOfLatestToast());
        // Deleting the user draw leaves the ten number rows of the two served draws and clears the
        // saved choices.
        assertEquals("10", count("drawNumbers"));
        assertNull(appSettings().getString("userChoices", null));
    }

    @Test
    public void internetUpdateFetchesAllOnlyWhenConnected() throws Exception {
        startServing(3);
        click(R.id.doInternetUpdate);
        await(() -> "New draws: 2".equals(getTextOfLatestToast()));
        // With no active network, the refusal toast is asserted without await, so it is expected
        // right after the click.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(R.id.doInternetUpdate);
        assertEquals("No internet connection\nConnect to the internet and try again.", getTextOfLatestToast());
    }

    @Test
    public void reInsertRebuildsDrawNumbers() throws Exception {
        startServing(3);
        database().execSQL("delete from drawNumbers");
        click(R.id.btnReInsertDrawData);
        assertEquals("Draws re-inserted: 2", getTextOfLatestToast());
        assertEquals("10", count("drawNumbers"));
    }

    @Test
    public void showsAppInfo() throws Exception {
        startServing(3);
        assertEquals("Version 0.9, server https://draws.example", ((TextView) activity.findViewById(R.id.appInfo)).getText().toString());
    }

    List<Notification> receive(String json) {
        Bundle data = new Bundle();
        // The JSON goes in the JSONMessage field, and onMessageReceived is called directly without
        // any messaging backend.
        data.putString("JSONMessage", json);
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return shadowOf(service.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void drawIsWrittenAndNotifiedWhileStatisticsOn() {
        String draw = "{\"isDraw\":true,\"generateNotification\":true,\"drawID\":7,\"drawDate\":\"2026-12-15 19:00\",\"numbers\":\"3,17,22,28,31\"}";
        // With statistics off, the draw is neither stored nor notified; after they are switched
        // on, the same message is stored and shown.
        appSettings().edit().putBoolean("usrChooseStats", false).commit();
        assertTrue(receive(draw).isEmpty());
        assertEquals("0", count("draws"));
        appSettings().edit().putBoolean("usrChooseStats", true).commit();
        Notification shown = receive(draw).get(0);
        assertEquals("1", count("draws where drawID = 7 and numbers = '3,17,22,28,31'"));
        String title = shown.extras.getString(Notification.EXTRA_TITLE);
        // Some locale data puts a narrow no-break space before PM, so it is swapped for a plain
        // space before comparing.
        assertEquals("New draw 12/15/26, 7:00 PM, 7", title.replace('\u202f', ' '));
        assertEquals(title + "\nNumbers: 3,17,22,28,31", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("com.sampleapp.extra5numbers.DISPLAY_MESSAGE", shadowOf(shown.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void messageOpensItsUrl() {
        // A message without a title and text that is not JSON both post nothing, so only the third
        // call's notification is listed.
        receive("{\"isMessage\":true,\"messageBody\":\"no title\"}");
        receive("not json");
        List<Notification> shown = receive("{\"isMessage\":true,\"messageTitle\":\"Hi\",\"messageBody\":\"Body\",\"messageURL\":\"https://example.org/\"}");
        assertEquals(1, shown.size());
        assertEquals("Body", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("https://example.org/", shadowOf(shown.get(0).contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void tokenIsSentOnce() throws Exception {
        serve();
        // tokens is static, so it is cleared first; the repeated identical token is then expected
        // to be dropped.
        DrawServer.tokens.clear();
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        service.onNewToken("token-1");
        service.onNewToken("token-1");
        assertEquals(List.of("token-1"), DrawServer.tokens);
    }
}
