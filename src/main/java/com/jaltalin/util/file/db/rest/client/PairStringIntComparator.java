/*
 * Sorts pairs with the highest value first.
 */
package com.jaltalin.util.file.db.rest.client;

import java.util.Comparator;

/**
 * Orders pairs by descending value.
 */
public class PairStringIntComparator implements Comparator<PairStringInt> {

    @Override
    public int compare(PairStringInt key1, PairStringInt key2) {       
        // Explicit comparisons avoid subtraction overflow; values 5 and 2 return -1, which puts 5
        // first.
        return (key1.value < key2.value ? 1 : (key1.value > key2.value ? -1 : 0));
    }
}
