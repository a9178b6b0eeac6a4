package com.jallevo.extra5numbers;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.stubs.DrawServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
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

    void serve(String... draws) throws Exception {
        drawsFile = Files.createTempFile("draws", ".json");
        Files.writeString(drawsFile, "[" + String.join(",", draws) + "]");
        server = DrawServer.start(drawsFile, 0);
        appSettings().edit()
                .putString("serverUrl", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
    }

    static SharedPreferences appSettings() {
        return CommonUtils.getPreferences(RuntimeEnvironment.getApplication());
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
}
