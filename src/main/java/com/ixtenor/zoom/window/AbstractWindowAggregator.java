package com.ixtenor.zoom.window;

import com.ixtenor.zoom.codec.Delta;

import java.io.IOException;

public abstract class AbstractWindowAggregator implements WindowAggregator {
    protected Delta mapper;
    /**
     * Static, so one flag is shared by every aggregator instance.
     */
    public static boolean abortFlag;

    /**
     * @param index center index
     * @return average value at the window
     * @throws IOException thrown when data cannot be loaded
     * @throws InterruptedException thrown when the aggregation is cancelled
     */
    @Override
    public int averageAt(int index, int windowPos)
           throws InterruptedException, IOException {
        // A window of size 1 covers only the position at windowPos.
        return averageWindow(index, windowPos, 1);
    }

    /**
     * Average value at specific window.
     *
     * @param index       index within the actual source
     * @param windowPos   center position of the window
     * @param windowSize  size of the window to be aggregated
     * @return average value aggregated at the range
     * @throws IOException thrown when data cannot be loaded
     * @throws InterruptedException thrown when the aggregation is cancelled
     */
    @Override
    public int averageWindow(int index, int windowPos, int windowSize)
            throws InterruptedException, IOException {
        return averageAt(index, windowPos);
    }

    @Override
    public int minWindow(int index, int windowPos, int windowSize)
            throws InterruptedException, IOException {
        // Subclasses that do not override this return the window average instead of a minimum.
        return averageWindow(index, windowPos, windowSize);
    }

    @Override
    public int maxWindow(int index, int windowPos, int windowSize)
            throws InterruptedException, IOException {
        return averageWindow(index, windowPos, windowSize);
    }

    @Override
    public void setPositionMapper(Delta mapper) {
        // A null mapper is allowed; DefaultWindowAggregator then uses window positions as offsets
        // unchanged.
        this.mapper = mapper;
    }
}
