package com.jallevo.extra5numbers;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.stubs.DrawServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;

/**
 * Starts the draw server stand-in on a free loopback port with the given draws, and the app.
 */
abstract class AppTest {
    Path drawsFile;
    HttpServer server;

    static String draw(int id, String date, String numbers) {
        return "{\"drawID\":" + id + ",\"drawDate\":\"" + date + "\",\"numbers\":\"" + numbers + "\"}";
    }

    static SharedPreferences appSettings() {
        return CommonUtils.getPreferences(RuntimeEnvironment.getApplication());
    }

    void serve(String... draws) throws Exception {
        drawsFile = Files.createTempFile("draws", ".json");
        Files.writeString(drawsFile, "[" + String.join(",", draws) + "]");
        server = DrawServer.start(drawsFile, 0);
        appSettings().edit().putString("serverUrl", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    /**
     * The app on two draws of the server, 3, 17 and 22 chosen.
     */
    MainActivityFragment startServing() throws Exception {
        serve(draw(1, "2026-11-03 19:00", "1,2,3,4,5"), draw(2, "2026-12-15 19:00", "3,17,22,28,31"));
        appSettings().edit().putString("userChoices", "3,17,22").commit();
        MainActivityFragment activity = start();
        await(() -> rows(activity, R.id.drawList).size() == 2, 40);
        return activity;
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    static MainActivityFragment start() {
        MainActivityFragment activity = Robolectric.buildActivity(MainActivityFragment.class).setup().get();
        await(() -> false, 3);
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, for the background tasks.
     */
    static void await(BooleanSupplier condition, int rounds) {
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void open(MainActivityFragment activity, int position) {
        ListView navigation = activity.findViewById(R.id.navList);
        navigation.performItemClick(navigation.getChildAt(position), position, position);
        await(() -> false, 3);
    }

    static List<String> rows(MainActivityFragment activity, int listId) {
        ListAdapter adapter = ((ListView) activity.findViewById(listId)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    /**
     * Fills the latest dialog's inputs and presses its positive button.
     */
    static void answer(String... inputs) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = shadowOf(dialog).getView();
        for (int i = 0; i < inputs.length; i++) {
            ((EditText) (view instanceof EditText ? view : ((LinearLayout) view).getChildAt(i))).setText(inputs[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> false, 3);
    }
}
