/*
 * Holds one mapped hit; equality and hash both use flags, column and row, so equal hits collapse
 * to one key in a hash-based tally. There are no setters.
 */
package com.ixtenor.zoom.summary;

/**
 * The flags, column and row of one mapped hit, counted in a tally.
 */
public class Hit {
    private int flags;
    private int column;
    private int row;
    public Hit(int flags, int column, int row) {
        this.flags = flags;
        this.column = column;
        this.row = row;
    }
    public boolean equals(Object other) {
        if (other instanceof Hit) {
            Hit otherHit = (Hit) other;
            return flags == otherHit.flags &&
                column == otherHit.column &&
                row == otherHit.row;
        }
        return false;
    }
    public int hashCode() {
        int result = 7;
        // Each field is folded in with multiplier 53, so Hit(0, 0, 0) hashes to 7 × 53³ = 1042139;
        // larger values simply wrap around in int.
        result = 53 * result + flags;
        result = 53 * result + column;
        result = 53 * result + row;
        return result;
    }
    public int getFlags() { return flags; }
    public int getColumn() { return column; }
    public int getRow() { return row; }
}
