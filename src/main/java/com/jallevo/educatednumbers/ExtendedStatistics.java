/*
 * Insertion-ordered map from a statistics row id to that row's columns: item, hits and
 * lastAppearDrawID.
 */
package com.jallevo.educatednumbers;

import java.util.LinkedHashMap;

public class ExtendedStatistics extends LinkedHashMap<Integer, String[]> {
}
