/*
 * Pairs a rank name with a number of hits.
 */
package com.jallevo.educatednumbers;

public class Rank {
    public String name;
    public int hits;
}
