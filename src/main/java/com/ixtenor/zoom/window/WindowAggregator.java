package com.ixtenor.zoom.window;

import com.ixtenor.zoom.codec.Delta;

import java.io.IOException;

/**
 * This interface abstracts how a window range is aggregated.
 */
public interface WindowAggregator {

    /**
     * Returns a peak value at a given window
     * @param index index within the sequence
     *
     * @return peak intensity value at the specified window
     * @throws IOException thrown when data cannot be loaded
     * @throws InterruptedException thrown when the aggregation is cancelled
     */
    int peakAt(int index) throws InterruptedException, IOException;

    /**
     * Return average intensity on the window around provided index
     * @param index index within the sequence
     * @return intensity within a window
     * @throws IOException thrown when data cannot be loaded
     * @throws InterruptedException thrown when the aggregation is cancelled
     */
    int averageAt(int index, int windowPos) throws InterruptedException, IOException;

    /**
     * Return average intensity on the window
     * @param index index within the sequence
     * @return intensity within a window
     * @throws IOException thrown when data cannot be loaded
     * @throws InterruptedException thrown when the aggregation is cancelled
     */
    int averageWindow(int index, int windowPos, int windowSize) throws InterruptedException, IOException;

    /**
     * Return minimum intensity within the specified window
     * @param index index within the sequence
     * @return minimum intensity within the window
     * @throws IOException thrown when data cannot be loaded
     * @throws InterruptedException thrown when the aggregation is cancelled
     */
    int minWindow(int index, int windowPos, int windowSize) throws InterruptedException, IOException;

    /**
     * Return maximum intensity within the specified window
     * @param index index within the sequence
     * @return maximum intensity within the window
     * @throws IOException thrown when data cannot be loaded
     * @throws InterruptedException thrown when the aggregation is cancelled
     */
    int maxWindow(int index, int windowPos, int windowSize) throws InterruptedException, IOException;

    /**
     * Updates and caches a window sequence containing data for the specified
     * index.
     * @param index index within the sequence
     * @throws IOException thrown when data cannot be loaded
     * @throws InterruptedException thrown when the aggregation is cancelled
     */
    void updateWindow(int index) throws InterruptedException, IOException;

    /**
     * Sets function that maps window positions to target offsets.
     * @param mapper new mapper
     */
    void setPositionMapper(Delta mapper);
}
