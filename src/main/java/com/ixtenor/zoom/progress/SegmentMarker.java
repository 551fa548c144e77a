/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.ixtenor.zoom.progress;

class SegmentMarker {
}
