package com.ixtenor.zoom.window;

import com.ixtenor.zoom.loader.Scan;

/**
 * Factory that provides an implementation of the WindowAggregator.
 */
public class AggregatorFactory {
    /**
     * Factory function that provides an implementation of the window aggregator
     * @param source source sequence
     * @return aggregator implementation
     */
    public static WindowAggregator create(Scan source) {
        // Each call builds a separate aggregator, so cached windows are not shared between
        // callers.
        return new DefaultWindowAggregator(source);
    }
}
