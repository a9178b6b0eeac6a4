/*
 * Receives Firebase Cloud Messaging pushes and turns their JSON payload into either a stored draw
 * with an optional notification, or a plain message notification. onMessageReceived forwards only
 * data that contains a JSONMessage key. handleJsonMessage parses the payload and branches on its
 * isDraw and isMessage flags. Each refreshed token is logged and sent to the server through
 * NotificationHelper.
 */
package com.jallevo.extra5numbers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.jallevo.educatednumbers.CommonUtils;
import com.jallevo.educatednumbers.DateUtils;
import com.jallevo.educatednumbers.NotificationHelper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.MessageFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        if (data.containsKey("JSONMessage")) {
            handleJsonMessage(getApplicationContext(), "com.sampleapp.extra5numbers.DISPLAY_MESSAGE", data.get("JSONMessage"));
        }
    }

    private static void handleJsonMessage(Context context, String appIntent, String jsonMsg) {
        // Taken once before any retries, so the notification time reflects arrival rather than the
        // last database attempt.
        long when = System.currentTimeMillis();
        JSONObject jsonObject = null;
        try {
            // A parse failure is logged and leaves jsonObject null, so the message is then
            // ignored.
            jsonObject = new JSONObject(jsonMsg);

        } catch (JSONException e) {
            //Error parsing JSON message
            CommonUtils.log("MyFcmListenerService JSONException", e.toString());
        }

        if (jsonObject != null) {
            // get something from the json
            boolean isDraw = jsonObject.optBoolean("isDraw");
            boolean isMessage = jsonObject.optBoolean("isMessage");

            // A draw is stored only when usrChooseStats is true, its default. If the preference is
            // false or isDraw is false, the message branch is tried instead, so a payload with
            // both flags can still show as a message.
            if (CommonUtils.getPreferences(context).getBoolean("usrChooseStats", true) && isDraw) {

                String title;
                boolean gotNewData = false;
                int tryCounter = 0;
                SQLiteDatabase db = null;
                // retry up to 5 times while the database is busy
                while (!gotNewData && tryCounter < 5) {
                    try {
                        // Only SQLiteException leads to another attempt; the counter rises first,
                        // so five failures end the loop with gotNewData still false.
                        tryCounter++;
                        // drawDate is split on spaces, and its second token is formatted as the
                        // time while the whole string goes to formatDate.
                        title = context.getString(R.string.newDrawMessageGCM) + " " + DateUtils.formatDate(jsonObject.optString("drawDate"))
                                + ", " + DateUtils.formatTime(jsonObject.optString("drawDate").split(" ")[1]) + ", " + jsonObject.optString("drawID");
                        db = CommonUtils.openDatabase(context, MainActivityFragment.drawOptions, "sampleapp.extra5numbers.db");
                        DrawInserter drawInsertLogic = new DrawInserter(db);
                        DrawInserter.UserDraw newUserDraw = drawInsertLogic.insertDraw(jsonObject);
                        // The database is closed right after the insert, before the notification
                        // is built.
                        db.close();
                        if (jsonObject.optBoolean("generateNotification")) {
                            String numbers = "";
                            // Builds a comma-prefixed list and strips the first comma, e.g. chosen
                            // numbers 3, 17, 22 give ',3,17,22' and then '3,17,22'.
                            for (int i = 0; i < newUserDraw.chosenNumbers.length; i++) {
                                numbers += "," + newUserDraw.chosenNumbers[i];
                            }
                            // Only the first word of userChosenNumbersTitle is kept as the label
                            // in front of the numbers.
                            NotificationHelper.showDrawNotification(context, MainActivityFragment.class, appIntent, jsonMsg,
                                    MessageFormat.format(title + "\n" + context.getString(R.string.userChosenNumbersTitle).split(" ")[0]
                                            + ": {0}", numbers.substring(1)),
                                    title, R.drawable.logo_smal_notificationl, when);
                        }
                        gotNewData = true;
                    } catch (SQLiteException e) {
                        CommonUtils.log("MyFcmListenerService generateNotification SQLiteException", e.toString());
                        // Closes the database if the failed attempt opened it, then waits 700 ms
                        // before the next try.
                        if (db != null) db.close();
                        CommonUtils.sleepBeforeRetry(700, null, null);
                    }
                }
            } else if (isMessage) {
                String mTitle = jsonObject.optString("messageTitle");
                String mMessage = jsonObject.optString("messageBody");
                String messageURL = jsonObject.optString("messageURL");
                // optString returns an empty string for a missing key, so a message without a
                // title shows no notification; body and URL may be empty.
                if (mTitle.length() > 0)
                    NotificationHelper.showMessageNotification(context, MainActivityFragment.class, appIntent, jsonMsg, mTitle, mMessage, messageURL, R.drawable.logo_smal_notificationl);
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        //Refresh was received !!
        CommonUtils.log("GCM", "Refreshed token received");
        // Sends every refreshed token to the server, so later pushes can reach this installation.
        NotificationHelper.sendTokenToServer(getApplication().getApplicationContext(), token, "https://draws.example",
                false);

    }
}
