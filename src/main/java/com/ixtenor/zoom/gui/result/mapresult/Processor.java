/*
 * Holds the view state behind a map result panel: which reference is shown, the visible span in
 * layout columns, and the laid-out reference, consensus and read deltas the panel draws. Every
 * navigation call (zoom, setCurPos, the setCurRange overloads) ends in the three-argument
 * setCurRange. That method keeps a shallow clone as a backup and runs loading in a background
 * worker behind a progress dialog. Inside the worker, loadRef builds the gapped reference layout
 * once per reference, then the requested range is padded and clamped to that layout. Unless in
 * thumbnail mode, loadReads then fills read layouts, row layers and background letters in
 * 5000-column blocks. setMapLoader must be called before any range is set.
 */
package com.ixtenor.zoom.gui.result.mapresult;

import com.ixtenor.zoom.codec.DecoderFactory;
import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.codec.RunDecoder;
import com.ixtenor.zoom.codec.Segment;
import com.ixtenor.zoom.fasta.ByteBlock;
import com.ixtenor.zoom.loader.ProgressScan;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.loader.ScanBuilder;
import com.ixtenor.zoom.model.CallbackWorker;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.progress.ProgressTracker;
import com.ixtenor.zoom.segment.SegmentKey;
import com.ixtenor.zoom.settings.SettingsManager;
import com.ixtenor.zoom.window.AggregatorFactory;
import com.ixtenor.zoom.window.WindowAggregator;
import com.ixtenor.zoom.gui.common.SwingWorkerDialog;

import java.awt.Rectangle;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

public class Processor implements Cloneable {

    private MapResultPanel panel;
    private Scan mapLoader;
    private RunDecoder assembler;
    private WindowAggregator coverager;
    /**
     * Per-reference spans from the scan, indexed by reference id; fetched lazily on the first
     * loadRef.
     */
    private Span[] ranges;
    /**
     * Visible span in layout columns, which include the gap columns inserted by refDeployMG, not
     * in plain reference positions.
     */
    private Span curRange;
    private boolean thumbnail;
    /**
     * -1 means no reference layout is built yet; loadRef skips all work when the requested id
     * equals this.
     */
    private int loadedRefId = -1;
    /**
     * Maps reference positions to layout columns, with 10-column margins at both ends and gaps
     * wide enough for the longest insertion at each position.
     */
    private Delta refDeployMG;
    private Delta conDeployMG;
    /**
     * Whole layout extent of the loaded reference; every visible range is clamped into it.
     */
    private Span backGroundRange;
    /**
     * Block-aligned layout span whose reads are loaded; loadReads returns early when this already
     * contains the requested block span.
     */
    private Span readRange;
    private Delta readDeployMGs[];
    private int readLayerCnt;
    /**
     * Row index for each read, parallel to readDeployMGs.
     */
    private int readLayers[];
    /**
     * Letters for each layout column over readRange; only columns matched to reference letters are
     * written, gap columns are left as created.
     */
    private ByteBlock backgroundLetters;
    private ByteBlock refseq;

    public Processor(MapResultPanel panel) {
        this.panel = panel;
    }

    public boolean hasRefs() {
        return ranges != null && ranges.length > 0;
    }

    public boolean hasData() {
        return Span.isPresent(curRange);
    }

    private boolean isValidRefId(int refId) {
        return hasRefs() && refId >= 0 && refId < ranges.length;
    }

    private boolean hasRefContent() {
        return refDeployMG != null
                && conDeployMG != null
                && Span.isPresent(backGroundRange);
    }

    private boolean hasReadContent() {
        return readDeployMGs != null
                && readLayers != null
                && backgroundLetters != null
                && refseq != null;
    }

    public double zoomRatio() {
        return SettingsManager.getDouble(strings[3]);
    }

    public int zoomMin() {
        return SettingsManager.getInt(strings[2]);
    }

    public int zoomMax() {
        return SettingsManager.getInt(strings[1]);
    }

    public Rectangle getViewPort() {
        return panel.getJscpContent().getViewportBorderBounds();
    }

    public Rectangle getVisibleRect() {
        return panel.getJpContent().getVisibleRect();
    }

    public double getZoom() {
        return getZoom(curRange);
    }

    /**
     * Pixels per layout column, computed as viewport width over range length. At or above zoomMin
     * the value is truncated and capped at zoomMax; below it the fraction is kept, and that is
     * what marks thumbnail mode. Example: width 800 and length 100 give 8.0, or 5 if zoomMax is 5;
     * length 10000 gives 0.08 unchanged. A null or empty range counts as zoom 1.0.
     */
    private double getZoom(Span range) {

        if (Span.isNullOrEmpty(range)) {
            return 1.0;
        }

        double zoom = getViewPort().width / (double) range.length();

        if (zoom >= zoomMin()) {
            return Math.min((int) zoom, zoomMax());
        } else {
            return zoom;
        }
    }

    /**
     * Reads curRange, so it must run only after curRange has been assigned.
     */
    private void setThumbnailMode() {
        thumbnail = getZoom() < zoomMin();
    }

    public int getBlockWidth() {
        // Truncates, so at a fractional thumbnail zoom below 1 the block width is 0.
        return (int) getZoom();
    }

    public int getBlockHeight() {
        return BlocksSingleton.getBestHeight(getBlockWidth());
    }

    public boolean zoom(int step) {
        if (!hasData()) {
            return false;
        }
        // Zooms around the midpoint of the current range.
        return zoom((curRange.getStart() + curRange.getEnd()) / 2, step);
    }

    public boolean zoom(int center, int step) {
        if (!hasData()) {
            return false;
        }

        // A positive step scales distances from center by zoomRatio*step, and a negative step
        // scales them by 1/(zoomRatio*|step|). Example: range 100..200, center 150, ratio 2, step
        // 1 gives newStart 150-50*2=50 and newEnd 151+49*2=249. The +1 keeps the center column
        // inside the new range.
        double ratio = step > 0 ? zoomRatio() * step : 1.0 / zoomRatio() / -step;
        int newStart = (int) (center - (center - curRange.getStart()) * ratio),
                newEnd = (int) (center + 1 + (curRange.getEnd() - center - 1) * ratio);

        // A positive step on a span of two columns or fewer could round back to the same size, so
        // it is widened by one on each side.
        if (step > 0 && newEnd - newStart <= 2) {
            newStart--;
            newEnd++;
        }

        // The center's fraction of the old range is passed as leftRatio so that padding keeps the
        // center at the same place on screen; center 150 in 100..200 gives 0.5.
        return setCurRange(new Span(curRange.getIndex(), newStart, newEnd),
                (center - curRange.getStart()) / (double) curRange.length());
    }
    
    public boolean setCurRange(int refId) {
        // An empty span makes the worker show the whole layout of that reference.
        return setCurRange(new Span(refId, 0, 0));
    }

    public boolean setCurRange(Span range) {
        return setCurRange(range, 0.0, false);
    }

    public boolean setCurRange(Span range, double leftRatio) {
        return setCurRange(range, leftRatio, false);
    }

    public boolean setCurRange(Span range, boolean fromRefCoords) {
        return setCurRange(range, 0.0, fromRefCoords);
    }

    public boolean setCurPos(int pos) {
        return setCurPos(getCurRefId(), pos);
    }

    public boolean setCurPos(int refId, int pos) {
        return setCurPos(refId, pos, false);
    }

    public boolean setCurPos(int refId, int pos, boolean fromRefCoords) {

        // With leftRatio 0.5, the one-column span is centered once it is padded to the viewport
        // width.
        boolean success = true;

        if (success) {
            success = setCurRange(new Span(refId, pos, pos + 1), 0.5, fromRefCoords);
        }

        if (success) {
            // The vertical bar takes a layout column, so a reference-coordinate position is mapped
            // through refDeployMG first; this reads the layout built by the successful setCurRange
            // just before.
            panel.getJpContent().getVerticalBar().updatePos((fromRefCoords ? refDeployMG.mapIndex(pos) : pos));
        }

        return success;
    }

    public boolean setCurRange(final Span range, final double leftRatio, final boolean fromRefCoords) {
        // Asking for the range already shown does nothing and reports success.
        if (curRange != null && curRange.equals(range)) {
            return true;
        }

        // clone() is Object's shallow copy, so the backup holds the old field references, which
        // restore copies back.
        Processor backup = null;
        try {
            backup = (Processor) clone();
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(Processor.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }

        SwingWorker worker = new CallbackWorker<Boolean, Void>() {

            @Override
            protected Boolean doInBackground() throws Exception {

                if (range == null) {
                    return false;
                }

                Span newRange = range;

                // Builds the reference layout if needed; everything below relies on refDeployMG
                // and backGroundRange.
                loadRef(newRange.getIndex(), callback);

                // With no usable layout, an empty span on the requested reference is shown and the
                // call still succeeds.
                if (!hasRefContent()) {
                    curRange = new Span(newRange.getIndex(), 0, 0);
                    panel.update();
                    return true;
                }

                // An empty request shows the whole layout; with fromRefCoords, both ends are
                // mapped from reference positions into layout columns.
                if (Span.isNullOrEmpty(newRange)) {
                    newRange = backGroundRange;
                } else if (fromRefCoords) {
                    newRange = new Span(newRange.getIndex(),
                            refDeployMG.mapIndex(newRange.getStart()),
                            refDeployMG.mapIndex(newRange.getEnd()));
                }


                int newZoom = (int) getZoom(newRange);

                // When zoomed in, the range is padded to fill the viewport. extend is the number
                // of columns that fit minus the range length, and it is split by leftRatio.
                // Example: width 800 at zoom 8 fits 100 columns; a 40-column range gives extend
                // 60, and leftRatio 0.5 gives 30 on each side.
                if (newZoom >= zoomMin()) {
                    int extend = getViewPort().width / newZoom - newRange.length(),
                            left = (int) (extend * leftRatio),
                            right = extend - left;

                    int newStart = newRange.getStart() - left;
                    int newEnd = newRange.getEnd() + right;

                    // A window past the right edge is shifted left rather than shrunk, and then
                    // shifted right if it crosses the left edge.
                    if (newEnd > backGroundRange.getEnd()) {
                        newStart -= newEnd - backGroundRange.getEnd();
                        newEnd = backGroundRange.getEnd();
                    }

                    if (newStart < backGroundRange.getStart()) {
                        newEnd += backGroundRange.getStart() - newStart;
                        newStart = backGroundRange.getStart();
                    }

                    newRange = new Span(newRange.getIndex(), newStart, newEnd);
                }

                // A final clamp handles windows wider than the whole layout, where the shifts
                // above cannot fit both edges.
                curRange = new Span(newRange.getIndex(),
                        Math.max(newRange.getStart(), backGroundRange.getStart()),
                        Math.min(newRange.getEnd(), backGroundRange.getEnd()));

                // If clamping leaves nothing, the whole layout is shown instead.
                if (!curRange.isNotEmpty()) {
                    curRange = backGroundRange;
                }

                setThumbnailMode();

                // Reads are loaded only when columns are wide enough to draw them.
                if (!isThumbnail()) {
                    loadReads(callback);
                }

                panel.update();

                return true;
            }
        };

        new SwingWorkerDialog(worker, strings[0]).execute();

        // After the dialog returns, a cancelled worker rolls the state back.
        if (worker.isCancelled()) {
            restore(backup);
            return false;
        }

        Boolean success = false;

        try {
            // Waits for the worker's result; any exception from the background work restores the
            // backup and reports failure.
            success = (Boolean) worker.get();
        } catch (Exception ex) {
            restore(backup);
            return false;
        }

        return success;
    }

    /**
     * Restores only the view fields; the panel, scan, decoder and aggregator are not touched.
     */
    private void restore(Processor backup) {
        ranges = backup.ranges;
        curRange = backup.curRange;
        thumbnail = backup.thumbnail;
        loadedRefId = backup.loadedRefId;
        refDeployMG = backup.refDeployMG;
        conDeployMG = backup.conDeployMG;
        backGroundRange = backup.backGroundRange;
        readRange = backup.readRange;
        readDeployMGs = backup.readDeployMGs;
        readLayerCnt = backup.readLayerCnt;
        readLayers = backup.readLayers;
        backgroundLetters = backup.backgroundLetters;
        refseq = backup.refseq;
    }

    private void loadRef(int refId, ProgressTracker callback) throws IOException, InterruptedException {
        if (ranges == null) {
            ranges = mapLoader.getRanges();
        }

        if (loadedRefId == refId) {
            return;
        }

        //Lấy tài nguyên rảnh không cần sử dụng.
        Runtime.getRuntime().gc();

        // Progress is split into three segments: decoding, layout and the coverage window.
        callback.accept(mapLoader);
        callback.setTotal(3);

        callback.pushSegment(1);

        callback.setLabel(strings[7]);

        // Decodes the reference of this id into a delta, which is later composed with the layout
        // as conDeployMG.
        Delta refMG = assembler.decode(refId);

        callback.popSegment();
        callback.pushSegment(1);


        callback.setLabel(strings[6]);

        refDeployMG = new Delta();

        // Ring buffer of the longest insertion seen at each reference position, indexed by
        // position mod 1024. It relies on recorded positions lying fewer than 1024 positions ahead
        // of i, so that a slot is not reused before position i clears it.
        int maxInsertion[] = new int[1024];
        Delta deltaMark = null;

        // find deltaMark & maxInsertion
        mapLoader.setLimit(refId);
        deltaMark = mapLoader.next();

        // Walks each reference position from 0 through l inclusive. Before position i is emitted,
        // all deltas starting at or before i are consumed, so insertions at i are already known.
        for (int i = 0, l = ranges[refId].length(); i <= l; i++) {

            while (deltaMark != null && deltaMark.getOffset() <= i) {
                int refPos = deltaMark.getOffset();
                for (Segment o : deltaMark.getOps()) {
                    // Ops of type 0 and 32 advance the reference position; type 16 records its
                    // length as an insertion at the current position, interior positions only.
                    switch (o.getType()) {
                        case 0:
                        case 32:
                            refPos = refPos + o.length;
                            break;
                        case 16:
                            if (refPos > 0 && refPos < l) {
                                if (maxInsertion[refPos % 1024] < o.length) {
                                    maxInsertion[refPos % 1024] = o.length;
                                }
                            }
                            break;
                    }
                }
                deltaMark = mapLoader.next();
            }

            // chèn mark
            if (i == 0) {
                // Both ends get a 10-column gap as a margin. Example with l=3 and no insertions:
                // gap10, D, D, D, gap10, D.
                refDeployMG.append(new Segment((byte) 32, 10));
            } else if (i == l) {
                refDeployMG.append(new Segment((byte) 32, 10));
            } else if (maxInsertion[i % 1024] > 0) {
                // chèn maxInsertion
                refDeployMG.append(new Segment((byte) 32, maxInsertion[i % 1024]));
            }

            // Each position adds one Segment.DEFAULT; its ring slot is then cleared for the
            // position 1024 ahead.
            refDeployMG.append(Segment.DEFAULT);
            maxInsertion[i % 1024] = 0;

            // Checking every 10000 positions lets a cancelled dialog stop long references.
            if (i % 10000 == 0) {
                ZoomUtils.checkInterrupted();
            }
        }

        // The layout extent is the offset of refDeployMG plus its source length.
        backGroundRange = new Span(refId,
                0,
                refDeployMG.getOffset() + refDeployMG.getSourceLength());

        // Places the decoded reference into layout columns so the consensus lines up with the
        // reads.
        conDeployMG = refMG.compose(refDeployMG);
        callback.popSegment();

        callback.pushSegment(1);

        callback.setLabel(strings[8]);

        coverager.updateWindow(refId);

        // Coverage is then reported in layout columns.
        coverager.setPositionMapper(refDeployMG);
        callback.popSegment();
        callback.markDone();

        // Set last, so that a failure partway leaves the old id in place and the next call
        // rebuilds.
        loadedRefId = refId;
    }

    private void loadReads(ProgressTracker callback) throws IOException, InterruptedException {
        // refId must be loaded before calling this method
        if (!hasData()) {
            return;
        }

        int blockSize = 5000;

        // Aligns to 5000-column blocks: the start is floored, and the end is one block past the
        // block holding the last column. Example: 12345..17000 gives 10000..20000. The branches on
        // negative values make the start round down, since Java division truncates toward zero;
        // start -1 becomes -5000.
        int newStart = blockSize * (curRange.getStart() < 0 ? curRange.getStart() / blockSize - 1 : curRange.getStart() / blockSize),
                newEnd = blockSize * (curRange.last() < 0 ? curRange.last() / blockSize : curRange.last() / blockSize + 1);

        Span newRange = new Span(curRange.getIndex(), newStart, newEnd);

        if (readRange != null && readRange.contains(newRange)) {
            return;
        }

        callback.setTotal(2);

        // The block span is mapped back to reference positions, to fetch the reads and the
        // reference letters it covers.
        Span deployRange = new Span(curRange.getIndex(),
                refDeployMG.inverseMapIndex(newStart),
                refDeployMG.inverseMapIndex(newEnd));

        // load reads

        List<Delta> reads = mapLoader.collectHits(deployRange);
        mapLoader.linkDuplicates();

        int n = reads.size();

        callback.pushSegment(1);

        readDeployMGs = new Delta[n];

        for (int i = 0; i < n; i++) {

            // Each read is composed into layout columns. Owner and base length are set from the
            // source read, because resolveSource and resolveRef later look reads up through
            // getOwner.
            readDeployMGs[i] = reads.get(i).compose(refDeployMG);
            readDeployMGs[i].setOwner(reads.get(i).getOwner());
            readDeployMGs[i].setBaseLength(reads.get(i).getBaseLength());
            if (i % 1000 == 0) {
                callback.setProgress(i, n);
                ZoomUtils.checkInterrupted();
            }
        }

        callback.popSegment();
        callback.pushSegment(1);

        // compute layer number

        readLayers = new int[n];
        for (int i = 0; i < n; i++) {
            readLayers[i] = -1;
        }

        readLayerCnt = 0;

        List<Integer> layerEnds = new ArrayList<>();
        int minReadGap = SettingsManager.getInt(strings[5]);

        // First-fit row packing: a read goes to the lowest row whose last end plus minReadGap is
        // strictly less than the read's offset, or to a new row. Example with minReadGap 2 and a
        // row ending at 100: a read at 103 fits, a read at 102 opens a new row. Row ends are
        // stored as offset plus source length.
        for (int curLayer, i = 0; i < n; i++) {
            if (readLayers[i] >= 0) {
                continue;
            }
            curLayer = -1;

            for (int j = 0; j < layerEnds.size(); j++) {
                if (layerEnds.get(j) + minReadGap < readDeployMGs[i].getOffset()) {
                    curLayer = j;
                    break;
                }
            }

            if (curLayer < 0) {
                layerEnds.add(0);
                curLayer = layerEnds.size() - 1;
            }

            readLayers[i] = curLayer;

            layerEnds.set(curLayer, readDeployMGs[i].getOffset()
                    + readDeployMGs[i].getSourceLength());

            if (i % 1000 == 0) {
                callback.setProgress(i, n);
                ZoomUtils.checkInterrupted();
            }
        }

        readLayerCnt = layerEnds.size();
        callback.popSegment();

        // background letters

        backgroundLetters = new ByteBlock(newStart, newEnd);
        refseq = new ByteBlock(deployRange, mapLoader.readSpan(deployRange));

        // edge tracks the layout column and x the count of reference letters used as refDeployMG's
        // ops are walked.
        int edge = refDeployMG.getOffset();
        int x = 0;

        for (Segment o : refDeployMG.getOps()) {

            if (edge >= newEnd) {
                // no need to continue
                break;
            }

            // Type 0 copies the part of its run that overlaps newStart..newEnd and advances both
            // edge and x. Type 16 advances only x, and type 32 advances only edge, so gap columns
            // get no letter.
            switch (o.getType()) {
                case 0:
                    for (int j = Math.max(newStart - edge, 0);
                            j < Math.min(newEnd - edge, o.length);
                            ++j) {
                        backgroundLetters.setByte(edge + j, refseq.getByte(x + j));
                    }
                    edge += o.length;
                    x += o.length;
                    break;
                case 16:
                    x += o.length;
                    break;
                case 32:
                    edge += o.length;
                    break;
            }
        }

        callback.markDone();

        // Set last, so that an interrupted load is redone on the next call.
        readRange = newRange;
    }

    public int getCurRefId() {
        // Returns -1 until the reference spans have been fetched.
        if (hasRefs()) {
            return curRange.getIndex();
        }

        return -1;
    }

    public boolean isShowingColorSpaceReads() {
        // True as soon as any loaded read's source is color space; false in thumbnail mode, with
        // no reads, or when a lookup throws IOException.
        try {
            if (isThumbnail()) {
                return false;
            }

            if (readDeployMGs == null) {
                return false;
            }

            for (Delta deployMG : readDeployMGs) {
                if (mapLoader.resolveSource(deployMG.getOwner()).isColorSpace()) {
                    return true;
                }
            }
        } catch (IOException ex) {
            // do nothing
        }

        return false;
    }

    /**
     * Linear search that returns the index of the first read whose owner resolves to segmentKey,
     * or -1.
     */
    public int getReadDeployMGIdx(SegmentKey segmentKey) {
        if (readDeployMGs != null) {

            for (int i = 0; i < readDeployMGs.length; ++i) {
                if (mapLoader.resolveRef(readDeployMGs[i].getOwner()).equals(segmentKey)) {
                    return i;
                }
            }
        }

        return -1;
    }
    
    public Scan getMapLoader() {
        return mapLoader;
    }

    /**
     * The decoder and coverage aggregator are built from the same scan and are used by loadRef and
     * loadReads.
     */
    public void setMapLoader(Scan mapLoader) {
        this.mapLoader = mapLoader;
        this.assembler = DecoderFactory.create(mapLoader);
        this.coverager = AggregatorFactory.create(mapLoader);
    }

    public RunDecoder getAssembler() {
        return assembler;
    }

    public WindowAggregator getCoverager() {
        return coverager;
    }

    public Span[] getRanges() {
        return ranges;
    }

    public Span getCurRange() {
        return curRange;
    }

    public boolean isThumbnail() {
        return thumbnail;
    }

    public Delta getRefDeployMG() {
        return refDeployMG;
    }

    public Delta getConDeployMG() {
        return conDeployMG;
    }

    public Span getBackGroundRange() {
        return backGroundRange;
    }

    public Delta[] getReadDeployMGs() {
        return readDeployMGs;
    }

    public int getReadLayerCnt() {
        return readLayerCnt;
    }

    public int[] getReadLayers() {
        return readLayers;
    }

    public ByteBlock getBackgroundLetters() {
        return backgroundLetters;
    }

    public ByteBlock getRefseq() {
        return refseq;
    }

    /**
     * Opens a project, wraps its scan with progress reporting, initialises a panel and prints the
     * resulting layout extent.
     */
    public static void main(String[] args) throws Exception {
        Project project = new Project(strings[4]);

        ProgressScan mapLoader = new ProgressScan(ScanBuilder.buildScan(project));

        MapResultPanel panel = new MapResultPanel(mapLoader);

        panel.init();

        System.out.println(panel.getProcessor().backGroundRange);
    }

    /**
     * Nine entries read above: index 0 is the dialog title; indices 1, 2, 3 and 5 are setting
     * keys; index 4 is main's project argument; indices 6 to 8 are progress labels.
     */
    private static final String strings[];

    static {
        // Builds the entries in turn. Each literal has every character combined with a key chosen
        // by its position mod 5, is interned and stored at the current index. The switch on step
        // then picks the next index and literal, and step 7 ends the loop.
        String[] returnVal = new String[9];
        String[] target = returnVal;
        int index = 0;
        String str = "";
        int step = -1;
        outer:
        while (true) {
            int current = step;
            char[] stringCharArr = str.toCharArray();
            int length = stringCharArr.length;
            int pos = 0;
            int end = length;
            char[] buffer = stringCharArr;
            int skipDecode;
            if (length == 1) {
                skipDecode = 0;
            } else {
                skipDecode = 1;
            }

            while (true) {
                if (skipDecode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char stringChar = work[at];
                        int decKey;
                        switch (pos % 5) {
                            case 0:
                                decKey = 42;
                                break;
                            case 1:
                                decKey = 8;
                                break;
                            case 2:
                                decKey = 21;
                                break;
                            case 3:
                                decKey = 81;
                                break;
                            default:
                                decKey = 35;
                                break;
                        }

                        work[at] = (char) (stringChar ^ decKey);
                        pos++;
                        if (end != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    skipDecode = 1;
                    continue;
                }

                if (end <= pos) {
                    String lastString = new String(buffer).intern();
                    switch (current) {
                        case 0:
                            target[index] = lastString;
                            target = returnVal;
                            index = 2;
                            str = "Pgz<\rGa{";
                            step = 1;
                            continue outer;
                        case 1:
                            target[index] = lastString;
                            target = returnVal;
                            index = 3;
                            str = "Pgz<\rXia8L";
                            step = 2;
                            continue outer;
                        case 2:
                            target[index] = lastString;
                            target = returnVal;
                            index = 4;
                            str = "";
                            step = 3;
                            continue outer;
                        case 3:
                            target[index] = lastString;
                            target = returnVal;
                            index = 5;
                            str = "Xmt5\rMie";
                            step = 4;
                            continue outer;
                        case 4:
                            target[index] = lastString;
                            target = returnVal;
                            index = 6;
                            str = "";
                            step = 5;
                            continue outer;
                        case 5:
                            target[index] = lastString;
                            target = returnVal;
                            index = 7;
                            str = "";
                            step = 6;
                            continue outer;
                        case 6:
                            target[index] = lastString;
                            target = returnVal;
                            index = 8;
                            str = "";
                            step = 7;
                            continue outer;
                        case 7:
                            target[index] = lastString;
                            break outer;
                        default:
                            target[index] = lastString;
                            target = returnVal;
                            index = 1;
                            str = "Pgz<\rGim";
                            step = 0;
                            continue outer;
                    }
                }

                skipDecode = 0;
            }
        }
        // The array is published only after all nine entries are filled.
        strings = returnVal;
    }
}
