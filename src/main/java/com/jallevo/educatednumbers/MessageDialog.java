/*
 * Shows a message in a dialog whose single OK button only closes it.
 */
package com.jallevo.educatednumbers;

import android.app.*;

public class MessageDialog {
    public static void show(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
}
