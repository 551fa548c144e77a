/*
 * Builds and caches a compressed coverage profile for one index of a Scan, then answers window
 * queries over it. updateWindow reads the index's span and its deltas, counts how many deltas
 * cover each position, and stores the average of each group of 4 positions as one nonlinearly
 * encoded byte. Each query method calls updateWindow first, so repeated queries at the same index
 * reuse the cached samples. computeRange turns a window around a position, optionally remapped
 * through the inherited mapper, into a range of sample indices. The selected samples are then
 * decoded and averaged, minimized or maximized.
 */
package com.ixtenor.zoom.window;

import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.composite.TreeNode;

import java.io.IOException;

public class DefaultWindowAggregator extends AbstractWindowAggregator {

    private Scan source;
    /**
     * Index whose samples are cached; -1 until the first load, so the first updateWindow always
     * loads.
     */
    private int loadedPosition;
    /**
     * Start of the loaded span, subtracted before dividing by 4 to locate a sample.
     */
    private int baseOffset;
    private byte[] samples;
    private int peakValue;


    public DefaultWindowAggregator(Scan source) {
        loadedPosition = -1;
        this.source = source;
    }

    @Override
    public int peakAt(int index) throws InterruptedException, IOException {
        updateWindow(index);
        if (samples == null) {
            return 0;
        }
        return peakValue;
    }

    @Override
    public int averageWindow(int index, int windowPos, int windowSize)
            throws InterruptedException, IOException {
        // The static flag is read once at entry; when set, the loop below stops after the first
        // sample and returns that sum undivided.
        boolean abort = abortFlag;
        updateWindow(index);

        Span range = computeRange(windowPos, windowSize);
        if (samples == null || !Span.isPresent(range)) {
            return 0;
        }

        int sum = 0;
        int k = range.getStart();
        for (; k < range.getEnd(); ++k) {
            sum += decodeCount(samples[k]);
            if (abort) {
                return sum;
            }
        }

        return sum / range.length();
    }

    @Override
    public int minWindow(int index, int windowPos, int windowSize)
            throws InterruptedException, IOException {
        boolean abort = abortFlag;
        updateWindow(index);

        Span range = computeRange(windowPos, windowSize);
        if (samples == null || !Span.isPresent(range)) {
            return 0;
        }

        int minimum = Integer.MAX_VALUE;
        int k = range.getStart();
        for (; k < range.getEnd(); ++k) {
            minimum = Math.min(minimum, decodeCount(samples[k]));
            if (abort) {
                break;
            }
        }

        if (TreeNode.instanceCount != 0) {
            abort = !abort;
            abortFlag = abort;
        }
        return minimum;
    }

    @Override
    public int maxWindow(int index, int windowPos, int windowSize)
            throws InterruptedException, IOException {
        boolean abort = abortFlag;
        updateWindow(index);

        Span range = computeRange(windowPos, windowSize);
        if (samples == null || !Span.isPresent(range)) {
            return 0;
        }

        int maximum = 0;
        for(int k = range.getStart(); k < range.getEnd(); ++k) {
            maximum = Math.max(maximum, decodeCount(samples[k]));
            if (abort) {
                return maximum;
            }
        }

        return maximum;
    }

    private Span computeRange(int windowPos, int windowSize) {
        if (samples == null) {
            return null;
        }

        // With an odd windowSize the half-width rounds down, e.g. position 100 and size 8 give
        // 96..104.
        int start = windowPos - windowSize / 2;
        int end = windowPos + windowSize / 2;

        if (mapper != null) {
            start = mapper.mapIndex(start);
            end = mapper.mapIndex(end);
        }

        // With baseOffset 0 and no mapper, 96..104 becomes samples 24..26 (end clamped to the last
        // sample), returned as the exclusive span 24..27.
        start = Math.max((start - baseOffset) / 4, 0);
        end = Math.min((end - baseOffset) / 4, samples.length - 1);

        if (start > end) {
            return null;
        }

        return new Span(0, start, end + 1);
    }

    @Override
    public void updateWindow(int index)
            throws InterruptedException, IOException {
        boolean abort = abortFlag;
        // Skipping the reload keeps repeated queries at one index cheap; a failed load leaves
        // loadedPosition unchanged, so the next call retries.
        if (loadedPosition == index) {
            return;
        };

        boolean success = false;
        try {
            Span range = source.rangeAt(index);
            if (range == null || !range.isNotEmpty()) {
                // An empty span still counts as loaded, so queries return 0 without asking the
                // source again.
                samples = null;
                loadedPosition = index;
                return;
            }

            baseOffset = range.getStart();
            final int end = range.getEnd();

            // Trailing positions beyond a multiple of 4 get no sample.
            samples = new byte[range.length() / 4];
            source.setLimit(index);

            Delta delta = source.next();
            // Counts live in a 1024-slot ring indexed by position modulo 1024; each group's slots
            // are zeroed after summing so they are clean when positions wrap round.
            int[] count = new int[1024];
            int i = baseOffset;
            if (!abort) {
                for (; i < end; ++i) {
                    // every delta starting here adds one to each position it covers
                    while (delta != null && delta.getOffset() == i) {
                        final int endIt = i + delta.getSourceLength();
                        for (int k = i; k < endIt; ++k) {
                            ++count[(k + 1024) % 1024];
                        }
                        delta = source.next();
                    }

                    // each sample holds the encoded average of 4 positions
                    if (((i - baseOffset) + 1) % 4 == 0) {
                        int sum = 0;
                        for (int k = 0; k < 4; ++k) {
                            sum += count[(i - k + 1024) % 1024];
                            count[(i - k + 1024) % 1024] = 0;
                        }
                        samples[(i - baseOffset) / 4] = encodeCount(sum / 4);
                    }

                    if (i % 1000 == 0) {
                        // Checking only every 1000 positions keeps cancellation responsive without
                        // a check per position.
                        ZoomUtils.checkInterrupted();
                    }
                }
            }

            if (i >= end) {
                peakValue = -128;
            }

            for (int k = 0; k < samples.length; ++k) {
                if (abort) {
                    if (peakValue == 0) {
                        samples = null;
                    }
                    return;
                }
                if (peakValue < samples[k]) {
                    peakValue = samples[k];
                }
            }
            // The maximum is taken on encoded bytes, which works because encoding preserves order;
            // it is then decoded back to a count.
            peakValue = decodeCount((byte) peakValue);

            loadedPosition = index;
            success = true;
        } catch (Throwable e) {
            if (!success) {
                // Dropping the partly filled array makes later queries return 0 rather than read
                // incomplete data.
                samples = null;
            }
            throw e;
        }
    }


    /**
     * Precision falls as counts grow: exact below 10, steps of 2 below 100, 10 below 1000, 100
     * below 10000, and everything larger shares one code; e.g. 57 encodes to -95, which decodes to
     * 56.
     */
    private static byte encodeCount(int count) {
        assert count >= 0;
        if (count < 10) {
            return (byte)(-128 + count);
        }
        if (count < 100) {
            return (byte)(-128 + 10 + (count - 10) / 2);
        }
        if (count < 1000) {
            return (byte)(-128 + 55 + (count - 100) / 10);
        }
        if (count < 10000) {
            return (byte)(-128 + 145 + (count - 1000) / 100);
        }
        return (byte)(-128 + 235);
    }

    private static int decodeCount(byte value) {
        int count = value + 128;
        if (count < 10) return count;
        if (count < 55) return 10 + (count - 10) * 2;
        if (count < 145) return 100 + (count - 55) * 10;
        if (count < 235) return 1000 + (count - 145) * 100;
        return 10000;
    }
}
