/*
 * Declares a public interface with no methods, so implementing it adds no behavior.
 */
package com.ixtenor.zoom.progress;

public interface TrackerMarker {
}
