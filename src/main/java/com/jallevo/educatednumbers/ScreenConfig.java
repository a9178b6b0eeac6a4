/*
 * Per-screen layout settings built by two factories. forLayout sets only the layout id, while
 * forScreen gives screen 6 an upgradeLevel of 2 and every other screen 0, and enables a screen
 * only when its level is 0.
 */
package com.jallevo.educatednumbers;

public class ScreenConfig {
    public int layoutId, upgradeLevel;
    public boolean enabled;
    public int[] hiddenSections = {};

    public static ScreenConfig forLayout(int layoutId) {
        ScreenConfig config = new ScreenConfig();
        config.layoutId = layoutId;
        return config;
    }

    public static ScreenConfig forScreen(int screen, DrawOptions.Settings settings) {
        ScreenConfig config = new ScreenConfig();
        config.upgradeLevel = screen == 6 ? 2 : 0;
        config.enabled = config.upgradeLevel == 0;
        return config;
    }
}
