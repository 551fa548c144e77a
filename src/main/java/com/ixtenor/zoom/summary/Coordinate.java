package com.ixtenor.zoom.summary;

import com.ixtenor.zoom.model.CountingMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Coordinate {
    private int column;
    private int row;
    private int depth;
    private static final String[] labels;

    // The labels are stored XOR-masked and unmasked once at class load.
    static {
        String[] encoded = new String[] { "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int entry = 0; entry < encoded.length; entry++) {
            char[] chars = encoded[entry].toCharArray();
            int index = 0;
            if (chars.length > 0) do {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 86;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 57;
                        break;
                    default:
                        key = 81;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            } while (index < chars.length);
            decoded[entry] = new String(chars).intern();
        }
        labels = decoded;
    }

    public Coordinate(int column, int row, int depth) {
        this.column = column;
        this.row = row;
        this.depth = depth;
    }
    public String toString() {
        return labels[0] + column + labels[2] + row + labels[1] + depth;
    }
    public boolean equals(Object other) {
        if (other instanceof Coordinate) {
            Coordinate otherCoordinate = (Coordinate) other;
            return column == otherCoordinate.column &&
                row == otherCoordinate.row &&
                depth == otherCoordinate.depth;
        }
        return false;
    }
    public int hashCode() {
        int result = 5;
        result = 53 * result + column;
        result = 53 * result + row;
        result = 53 * result + depth;
        return result;
    }
    /**
     * Sums the hit counts of each row and column over all flags.
     * The depth of each returned coordinate holds its summed count; the
     * list is sorted by row, then column.
     */
    public static List<Coordinate> fromTally(CountingMap<Hit> tally) {
        CountingMap<Coordinate> columns = new CountingMap<Coordinate>();
        for (Hit hit : tally.keySet()) {
            columns.add(new Coordinate(hit.getColumn(), hit.getRow(), 0), 
                tally.getCount(hit));
        }
        List<Coordinate> result = new ArrayList<Coordinate>();
        for (Coordinate coordinate : columns.keySet()) {
            result.add(new Coordinate(coordinate.getColumn(), coordinate.getRow(), 
                columns.getCount(coordinate)));
        }
        Collections.sort(result, new CoordinateComparator());
        return result;
    }
    public int getColumn() { return column; }
    public int getRow() { return row; }
    public int getDepth() { return depth; }
}
