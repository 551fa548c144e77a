package com.ixtenor.zoom.summary;

public class Key {
    private int value;
    public Key(int value) {
        this.value = value;
    }
    public boolean equals(Object other) {
        if (other instanceof Key) {
            Key otherKey = (Key) other;
            return value == otherKey.value;
        } else {
            return false;
        }
    }
    public int hashCode() {
        return 17 * 5 + value;
    }
    public int getValue() { return value; }
}
