/*
 * Keeps the user's chosen numbers in preferences and offers to buy the next user level.
 * UserChoices is a sorted set that its constructor loads from the comma-separated "userChoices"
 * preference, and only save writes it back, so changes not followed by save are lost. The upgrade
 * dialog asks PurchaseManager for level userLevel + 1 and stores that level as "savedUserLevel"
 * only when the purchase reports success.
 */
package com.jallevo.educatednumbers;

import android.app.*;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.jallevo.stubs.PurchaseManager;

import java.text.MessageFormat;
import java.util.TreeSet;

public class PurchaseHelper {
    public static class UserChoices extends TreeSet<Integer> {
        private final SharedPreferences preferences;

        public UserChoices(SharedPreferences preferences) {
            this.preferences = preferences;
            // An empty preference splits into a single empty string, which is skipped below and
            // leaves the set empty; a part that is not a number throws NumberFormatException.
            for (String number : preferences.getString("userChoices", "").split(",")) {
                if (!number.isEmpty()) {
                    add(Integer.valueOf(number));
                }
            }
        }

        public void save() {
            // Sorted order is kept, so {3, 17, 22} is saved as "3,17,22".
            preferences.edit().putString("userChoices", TextUtils.join(",", this)).apply();
        }
    }

    public static void showUpgradeDialog(Activity activity, PurchaseManager purchaseManager, int defaultShowDrawsCount,
                                         SharedPreferences appSettings, Object unused, int userLevel, View rootView) {
        new AlertDialog.Builder(activity)
                .setMessage(MessageFormat.format(activity.getString(R.string.upgradeInfo), userLevel, userLevel + 1))
                .setPositiveButton(R.string.buy, (dialog, which) -> {
                    if (purchaseManager.purchase(userLevel + 1)) {
                        appSettings.edit().putInt("savedUserLevel", userLevel + 1).apply();
                    } else {
                        MessageDialog.show(activity, activity.getString(R.string.purchaseFailed));
                    }
                }).show();
    }
}
