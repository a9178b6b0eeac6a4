/*
 * Holds the index of the current screen, which the activity's setCurrentScreen writes.
 */
package com.jallevo.educatednumbers;

public class ViewState {
    public int screen;
}
