/*
 * Map key made of a child scan index and a position, used by MergeScan to find hits by start.
 */
package com.ixtenor.zoom.loader;

class ScanKey {

    private int scanIndex;
    private int position;
    final MergeScan owner;

    public ScanKey(MergeScan owner, int scanIndex, int position) {
        this.owner = owner;
        this.scanIndex = scanIndex;
        this.position = position;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ScanKey) {
            // Only the scan index and position are compared; the owner is ignored, so keys from
            // different merges with equal numbers match.
            return scanIndex == ((ScanKey) obj).scanIndex && position == ((ScanKey) obj).position;
        }
        else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 97 * hash + scanIndex;
        hash = 97 * hash + position;
        return hash;
    }
}
