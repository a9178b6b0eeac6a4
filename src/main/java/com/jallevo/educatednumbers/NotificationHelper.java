/*
 * Posts notifications on the "draws" channel and registers the messaging token with the server.
 * Both show methods build an Intent and go through notify, which creates the channel, wraps the
 * intent in a PendingIntent, and posts a notification that uses when as both its time and its id.
 * sendTokenToServer remembers the last token it sent, so it posts again only when the token
 * changes or force is set.
 */
package com.jallevo.educatednumbers;

import android.app.*;
import android.content.*;
import android.net.Uri;

import java.io.IOException;

public class NotificationHelper {
    public static void showDrawNotification(Context context, Class<?> activity, String action, String message, String text,
                                            String title, int icon, long when) {
        notify(context, new Intent(context, activity).setAction(action).putExtra("message", message), title, text, icon, when);
    }

    public static void showMessageNotification(Context context, Class<?> activity, String action, String message, String title,
                                               String body, String url, int icon) {
        // A non-empty url is opened with a view intent, while an empty one opens the given
        // activity with the message extra; url must not be null.
        notify(context, url.isEmpty() ? new Intent(context, activity).setAction(action).putExtra("message", message)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url)), title, body, icon, System.currentTimeMillis());
    }

    private static void notify(Context context, Intent intent, String title, String text, int icon, long when) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel that already exists changes nothing important, so doing it before
        // every post is harmless.
        manager.createNotificationChannel(new NotificationChannel("draws", "Draws", NotificationManager.IMPORTANCE_DEFAULT));
        // NEW_TASK lets the intent start an activity from a context that is not an activity. With
        // request code 0 and FLAG_UPDATE_CURRENT, a new intent for the same target updates the
        // extras of an earlier pending one.
        PendingIntent touch = PendingIntent.getActivity(context, 0, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The id is when cast to int, which keeps the low 32 bits of the millisecond value, so two
        // posts with the same time replace each other.
        manager.notify((int) when, new Notification.Builder(context, "draws").setSmallIcon(icon).setContentTitle(title)
                .setContentText(text).setWhen(when).setAutoCancel(true).setContentIntent(touch).build());
    }

    public static void sendTokenToServer(Context context, String token, String server, boolean force) {
        SharedPreferences preferences = CommonUtils.getPreferences(context);
        // A token equal to the last one sent is skipped unless force is set; before the first
        // successful send the stored value is null and never matches.
        if (!force && token.equals(preferences.getString("sentToken", null))) {
            return;
        }
        try {
            CommonUtils.http(context, server, "/token", token);
            // The token is recorded only after a successful post, so a failed send is tried again
            // on the next call.
            preferences.edit().putString("sentToken", token).apply();
        } catch (IOException e) {
            CommonUtils.log("NotificationHelper", e.toString());
        }
    }
}
