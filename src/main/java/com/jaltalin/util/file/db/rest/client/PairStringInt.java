/*
 * Mutable name and integer count, used as a player's score entry. add shifts the count, and min
 * and max clamp it to a floor or ceiling.
 */
package com.jaltalin.util.file.db.rest.client;

public class PairStringInt {

    String key = "";
    int value = 0;

    public PairStringInt(String key, int value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        return key + " " + value;
    }

    public void add(int x) {
        this.value = this.value + x;
    }

    /**
     * Raises the value to a floor: -1 with min(0) becomes 0.
     */
    public void min(int min) {
        if (this.value < min) this.value = min;
    }

    public void max(int max) {
        if (this.value > max) this.value = max;
    }
    
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
