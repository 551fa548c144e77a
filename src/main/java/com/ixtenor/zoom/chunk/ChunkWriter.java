/*
 * Buffers sequence records, optionally stamps them with running numbers, and writes them as
 * newline-separated text into a series of chunk files obtained from a ChunkSink. Records collect
 * in pending until a batch reaches maxBatchSize or would fill the current file, then flushBatch
 * appends them to the open file, opening one on demand. A file is closed and handed back to the
 * sink with its record count when it reaches maxRecordsPerFile or when close is called, so the
 * last file is registered only by a final close.
 */
package com.ixtenor.zoom.chunk;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.reader.sample.SequenceRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChunkWriter {
    private boolean flushEach;
    private boolean withIndex;
    /**
     * Shared by every writer: 50,000 pending records force a flush even when the file limit is far
     * off.
     */
    private static int maxBatchSize = 50000;
    /**
     * Defaults to Integer.MAX_VALUE, so without setMaxRecordsPerFile all records go into one file
     * until close.
     */
    private int maxRecordsPerFile;
    private int nextSequence;
    /**
     * Reused one- and two-slot arrays for add and addPair; reuse is harmless because addBatch
     * keeps the records, not the array.
     */
    private SequenceRecord[] singleBuffer;
    private SequenceRecord[] pairBuffer;
    private List<SequenceRecord> pending;
    private File currentFile;
    private FileOutputStream currentOutput;
    private int recordsWritten;
    private ChunkSink sink;

    public ChunkWriter(ChunkSink sink) {
        boolean showFlags = MergeTask.abortRequested;
        this.maxRecordsPerFile = Integer.MAX_VALUE;
        this.singleBuffer = new SequenceRecord[1];
        this.pairBuffer = new SequenceRecord[2];
        this.pending = new ArrayList(maxBatchSize);
        this.sink = sink;
        if (showFlags) {
            TreeNode.instanceCount++;
        }

    }

    public void add(SequenceRecord record) throws IOException, InterruptedException {
        this.singleBuffer[0] = record;
        this.addBatch(this.singleBuffer);
    }

    /**
     * Both records go through a single addBatch call, so the flush check runs only after both are
     * pending and a pair is never split across two files.
     */
    public void addPair(SequenceRecord left, SequenceRecord right) throws IOException, InterruptedException {
        boolean showFlags = MergeTask.abortRequested;
        this.pairBuffer[0] = left;
        this.pairBuffer[1] = right;
        this.addBatch(this.pairBuffer);
        if (TreeNode.instanceCount != 0) {
            MergeTask.abortRequested = !showFlags;
        }

    }

    public void addBatch(SequenceRecord[] records) throws IOException, InterruptedException {
        boolean showFlags = MergeTask.abortRequested;
        if (records != null && records.length > 0) {
            SequenceRecord[] batch = records;
            int length = batch.length;
            int index = 0;

            int size;
            while (true) {
                if (index < length) {
                    SequenceRecord record = batch[index];
                    size = this.nextSequence;
                    if (showFlags) {
                        break;
                    }

                    // numbering is only applied once a start sequence has been set
                    if (size > 0) {
                        // Example: after setNextSequence(1), addPair stamps 1 on the left record
                        // and 2 on the right, leaving nextSequence at 3.
                        record.setStart(this.nextSequence);
                        if (this.withIndex) {
                            record.setEnd(SequenceRecord.pairedIndex(this.nextSequence));
                        }

                        this.nextSequence++;
                    }

                    if (this.flushEach) {
                        record.stripCommas();
                    }

                    this.pending.add(record);
                    ++index;
                    if (!showFlags) {
                        continue;
                    }
                }

                size = this.pending.size();
                break;
            }

            // Example: with a limit of 100 and 40 records already in the file, the flush happens
            // once 60 records are pending, so the file reaches exactly 100 and flushBatch closes
            // it.
            if (size >= maxBatchSize || this.recordsWritten + this.pending.size() >= this.maxRecordsPerFile) {
                ZoomUtils.checkInterrupted();
                this.flushBatch();
            }
        }
    }

    private void flushBatch() throws IOException {
        boolean showFlags = MergeTask.abortRequested;
        if (this.pending.size() > 0) {
            // The file is opened lazily on the first non-empty flush, so a writer that never
            // receives records creates no file.
            if (this.currentOutput == null) {
                this.currentFile = this.sink.newChunkFile();
                this.currentOutput = new FileOutputStream(this.currentFile);
                this.recordsWritten = 0;
            }

            // The whole batch becomes one string, each record's toString plus a newline, written
            // in one call; getBytes uses the platform default charset.
            StringBuilder sb = new StringBuilder();
            Iterator iterator = this.pending.iterator();

            while (true) {
                if (iterator.hasNext()) {
                    SequenceRecord r = (SequenceRecord) iterator.next();
                    sb.append(r + "\n");
                    if (showFlags) {
                        break;
                    }

                    continue;
                }

                this.currentOutput.write(sb.toString().getBytes());
                this.recordsWritten += this.pending.size();
                this.pending.clear();
                break;
            }

            // Reaching the limit closes the file here; the next flush then opens a fresh one from
            // the sink.
            if (this.recordsWritten >= this.maxRecordsPerFile) {
                this.close();
            }
        }
    }

    public void close() throws IOException {
        // Writes pending records first; that flush may itself call close, after which this call
        // finds currentOutput null and does nothing more. With nothing pending and no open file
        // close is a no-op, so repeated calls are harmless.
        this.flushBatch();
        if (this.currentOutput != null) {
            this.currentOutput.flush();
            this.currentOutput.close();
            this.currentOutput = null;
            this.sink.registerChunk(this.currentFile, this.recordsWritten);
            this.recordsWritten = 0;
        }

    }

    public void setNextSequence(int nextSequence) {
        this.nextSequence = nextSequence;
    }

    public void setFlushEach(boolean flushEach) {
        this.flushEach = flushEach;
    }

    public void setWithIndex(boolean withIndex) {
        this.withIndex = withIndex;
    }

    public void setMaxRecordsPerFile(int maxRecordsPerFile) {
        this.maxRecordsPerFile = maxRecordsPerFile;
    }
}
