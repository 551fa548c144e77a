package com.ixtenor.zoom.summary;

import java.util.Comparator;

final class CoordinateComparator implements Comparator<Coordinate> {
    public int compare(Coordinate left, Coordinate right) {
        if (left.getRow() < right.getRow()) {
            return -1;
        } else if (left.getRow() > right.getRow()) {
            return 1;
        } else if (left.getColumn() < right.getColumn()) {
            return -1;
        } else if (left.getColumn() > right.getColumn()) {
            return 1;
        } else {
            return 0;
        }
    }
}
