/*
 * Splits a project's read files into chunk files and returns one configured ServerConnection run
 * per chunk, reporting progress through the worker callback. The first pass numbers records from
 * 1: in paired mode it reads only the reads list and takes consecutive records as mates, otherwise
 * it reads all three lists record by record. In paired mode a second pass then matches each
 * forward-read record to a reverse-read record by name within a sliding window, numbering from
 * 1000000001. Every chunk file path lands in one FileList that is discarded if an Exception
 * escapes, while the sinks fill the shared result list.
 */
package com.ixtenor.zoom.chunk;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.connection.ServerConnection;
import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.model.CallbackWorker;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.net.EntryCache;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.settings.SettingsManager;
import com.ixtenor.zoom.stream.StreamPair;
import com.ixtenor.zoom.stream.StreamPairReader;
import com.ixtenor.zoom.metadata.MetadataParser;
import com.ixtenor.zoom.metadata.RecordParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.logging.Logger;

public class MergeTask extends CallbackWorker<List<TreeNode>, Void> {
    private Project source;
    public static boolean abortRequested;
    /**
     * Indexes 1 and 2 hold patterns anchored at the end of a read name, 0 and 3 their
     * replacements, and 5 the settings key for the chunk limit.
     */
    private static final String[] constants;
    /**
     * Size of the second pass's look-ahead window over reverse-read records.
     */
    private static int bufferCapacity;

    public MergeTask(Project source) {
        this.source = source;
    }

    @Override
    protected List<TreeNode> doInBackground() throws Exception {
        boolean showFlags = abortRequested;
        // With no references the task returns null before touching any file.
        if (this.source.getReferences().size() <= 0) {
            return null;
        } else {
            // Collects the canonical path of every chunk file created by either pass, so all of
            // them can be discarded on failure.
            FileList temp = new FileList();

            try {
                ArrayList chunks = new ArrayList();
                FileList left = this.source.getReads();
                FileList right = this.source.getForwardReads();
                FileList bg = this.source.getReverseReads();
                // A null list counts as size zero; the sum of the three sizes is the progress
                // total.
                long leftSize = left == null ? 0L : left.totalSize();
                long rightSize = right == null ? 0L : right.totalSize();
                long bgSize = bg == null ? 0L : bg.totalSize();
                this.callback.setLabel(constants[4]);
                this.callback.setTotal(leftSize + rightSize + bgSize);
                FileList sequences = new FileList();

                collect:
                {
                    // In paired mode only the reads list is collected, its entries copied into a
                    // new nested list; the forward and reverse lists wait for the second pass.
                    if (this.isPaired()) {
                        sequences.addAll(left);
                        sequences.addNested(new FileList());
                        if (!ZoomUtils.isNotEmpty(left.getEntries())) {
                            break collect;
                        }

                        sequences.getEntries().addAll(left.getEntries());
                        if (!showFlags) {
                            break collect;
                        }
                    }

                    sequences.addAll(left);
                    sequences.addAll(right);
                    sequences.addAll(bg);
                    // The nested entry list is built only when every non-empty list has entries,
                    // so entries are never collected from some lists and not others.
                    if ((ZoomUtils.isEmpty(left) || ZoomUtils.isNotEmpty(left.getEntries()))
                            && (ZoomUtils.isEmpty(right) || ZoomUtils.isNotEmpty(right.getEntries()))
                            && (ZoomUtils.isEmpty(bg) || ZoomUtils.isNotEmpty(bg.getEntries()))) {
                        sequences.addNested(new FileList());
                        if (ZoomUtils.isNotEmpty(left.getEntries())) {
                            sequences.getEntries().addAll(left.getEntries());
                        }

                        if (ZoomUtils.isNotEmpty(right.getEntries())) {
                            sequences.getEntries().addAll(right.getEntries());
                        }

                        if (ZoomUtils.isNotEmpty(bg.getEntries())) {
                            sequences.getEntries().addAll(bg.getEntries());
                        }
                    }
                }

                this.callback.pushSegment(sequences.totalSize());
                ChunkWriter writer = new ChunkWriter(new TempChunkSink(this, temp, chunks));
                writer.setNextSequence(1);
                writer.setWithIndex(this.isPaired());
                writer.setFlushEach(true);
                // Example: with the limit at 2,000,000, the current file is closed and registered
                // each time it holds 2,000,000 records.
                writer.setMaxRecordsPerFile(this.resolveLimit());

                firstPass:
                {
                    try {
                        StreamPairReader reader = new StreamPairReader(sequences);
                        this.callback.accept(reader);
                        RecordParser lasttype = null;

                        StreamPair pair;
                        while ((pair = reader.next()) != null) {
                            RecordParser parser = MetadataParser.parseMetadataWithFallback(pair.getPrimaryPath(), pair.getSecondaryPath());
                            parser.open(pair.getPrimaryStream(), pair.getSecondaryStream());

                            if (showFlags) {
                                break firstPass;
                            }

                            // a change of format starts a new chunk file
                            if (lasttype != null && !lasttype.sameFormat(parser)) {
                                // Closing here registers the partial chunk and the writer opens a
                                // new file on its next flush, so each chunk holds records of a
                                // single format.
                                writer.close();
                            }

                            lasttype = parser;
                            if (this.isPaired()) {
                                // records are read in pairs; an unpaired last record is dropped
                                SequenceRecord record;
                                SequenceRecord paired;
                                while ((record = parser.nextRecord()) != null) {
                                    // Example: a stream of five records yields pairs (1,2) and
                                    // (3,4); the fifth finds no mate and the stream ends.
                                    paired = parser.nextRecord();
                                    if (paired == null) {
                                        break;
                                    }

                                    writer.addPair(record, paired);
                                }
                            } else {
                                SequenceRecord parsed;
                                while ((parsed = parser.nextRecord()) != null) {
                                    writer.add(parsed);
                                }
                            }

                            if (showFlags) {
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        // Closing before rethrowing registers the partly written chunk and
                        // releases its stream; for an Exception the outer handler then discards
                        // the collected files.
                        writer.close();
                        throw t;
                    }

                    writer.close();
                }

                this.callback.popSegment();
                if (this.isPaired()) {
                    // The second progress segment covers the forward and reverse lists together,
                    // since both are read in this pass.
                    this.callback.pushSegment(rightSize + bgSize);
                    ChunkWriter pairWriter = new ChunkWriter(new MergeChunkSink(this, temp, chunks));
                    // Starting at 1000000001 keeps these numbers apart from the first pass's,
                    // which start at 1, as long as the first pass stays under a billion records.
                    pairWriter.setNextSequence(1000000001);
                    pairWriter.setWithIndex(this.isPaired());
                    pairWriter.setFlushEach(true);
                    pairWriter.setMaxRecordsPerFile(this.resolveLimit());

                    secondPass:
                    {
                        try {
                            StreamPairReader positive = new StreamPairReader(right);
                            StreamPairReader negative = new StreamPairReader(bg);
                            this.callback.accept(positive);
                            RecordParser lasttype = null;

                            StreamPair pair;
                            while ((pair = positive.next()) != null) {
                                RecordParser positiveParser = MetadataParser.parseMetadataWithFallback(pair.getPrimaryPath(), pair.getSecondaryPath());
                                positiveParser.open(pair.getPrimaryStream(), pair.getSecondaryStream());
                                if (showFlags) {
                                    break secondPass;
                                }

                                if (lasttype != null && !lasttype.sameFormat(positiveParser)) {
                                    pairWriter.close();
                                }

                                lasttype = positiveParser;
                                // Reverse streams are taken in step with forward ones, so the nth
                                // forward stream is matched only against the nth reverse stream;
                                // the assert runs only when assertions are enabled.
                                StreamPair negativePair = negative.next();
                                assert negativePair != null;

                                RecordParser negativeParser = MetadataParser.parseMetadataWithFallback(negativePair.getPrimaryPath(), negativePair.getSecondaryPath());
                                negativeParser.open(negativePair.getPrimaryStream(), negativePair.getSecondaryStream());
                                // The queue keeps window order and lookup indexes the same records
                                // by comment; both are rebuilt for every stream, so mates never
                                // carry over between streams.
                                Queue comments = new ArrayBlockingQueue(bufferCapacity);
                                Map lookup = new HashMap(bufferCapacity);

                                // read ahead a window of mate records, indexed by their names
                                for (int buffered = 0; buffered < bufferCapacity; ++buffered) {
                                    SequenceRecord mate = negativeParser.nextRecord();
                                    if (mate == null) {
                                        break;
                                    }

                                    lookup.put(mate.getComment(), mate);
                                    comments.add(mate);
                                }

                                SequenceRecord record;
                                while ((record = positiveParser.nextRecord()) != null) {
                                    SequenceRecord match = null;
                                    String name = record.getComment();
                                    // A blank name or an exhausted window leaves match null, and
                                    // the record is skipped.
                                    if (ZoomUtils.isNotBlank(name)) {
                                        SequenceRecord head = (SequenceRecord) comments.peek();
                                        if (head != null) {
                                            // try the head of the window first, then look the names up
                                            if (name.equals(head.getComment())) {
                                                match = head;
                                            } else {
                                                // Alternative names: a trailing /1 replaced by /2,
                                                // and below a trailing F3 replaced by R3; with no
                                                // such suffix replaceFirst returns the name
                                                // unchanged.
                                                String altName = name.replaceFirst(constants[2], constants[3]);
                                                if (altName.equals(head.getComment())) {
                                                    match = head;
                                                } else {
                                                    String otherName = name.replaceFirst(constants[1], constants[0]);
                                                    if (otherName.equals(head.getComment())) {
                                                        match = head;
                                                    } else {
                                                        // When the head misses, the map is tried with the
                                                        // original name, then the /2 form, then the R3 form.
                                                        // Example: read7/1 against head read5/2 misses the
                                                        // head, then finds read7/2 if it lies in the window.
                                                        match = (SequenceRecord) lookup.get(name);
                                                        if (match == null) {
                                                            match = (SequenceRecord) lookup.get(altName);
                                                        }

                                                        if (match == null) {
                                                            match = (SequenceRecord) lookup.get(otherName);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Forward records without a mate in the window are dropped and
                                    // never written.
                                    if (match == null) {
                                        continue;
                                    }

                                    // drop everything up to the match and refill the window
                                    SequenceRecord removed;
                                    // Each poll frees a slot before at most one add, so the queue
                                    // never exceeds bufferCapacity and add cannot throw. Example:
                                    // with window a, b, c and match c, three records are polled, a
                                    // and b are discarded, and three refills are read.
                                    do {
                                        removed = (SequenceRecord) comments.poll();
                                        lookup.remove(removed.getComment());
                                        SequenceRecord refill = negativeParser.nextRecord();
                                        if (refill != null) {
                                            lookup.put(refill.getComment(), refill);
                                            comments.add(refill);
                                        }
                                    } while (removed != match);

                                    // The forward record goes first and its reverse mate second,
                                    // each numbered in turn.
                                    pairWriter.addPair(record, match);
                                }
                            }
                        } catch (Throwable t) {
                            pairWriter.close();
                            throw t;
                        }

                        pairWriter.close();
                    }

                    this.callback.popSegment();
                }

                // Reached only when both passes finished; chunks then holds one run per chunk file
                // registered by either sink.
                this.callback.markDone();
                return chunks;
            } catch (Exception e) {
                // Every chunk file already created is discarded through the path list before the
                // exception is rethrown, and no runs are returned.
                temp.discard();
                throw e;
            }
        }

    }

    private boolean isPaired() {
        return this.source.getParameters().isPaired();
    }

    private int resolveLimit() {
        // Example: a setting of 5,000,000 with an entry cache available becomes 1,000,000; without
        // one it stays 5,000,000.
        int limit = SettingsManager.getInt(constants[5]);
        if (EntryCache.anyAvailable()) {
            Logger.getLogger(MergeTask.class.getName()).info(constants[6]);
            limit = Math.min(limit, 1000000);
        }

        return limit;
    }

    /**
     * The chunk's record count arrives as limit, since createRun passes registerChunk's count
     * straight through.
     */
    private ServerConnection buildRun(String name, int limit) {
        ServerConnection run = new ServerConnection();
        run.setChunkName(name);
        run.setLimit(limit);
        run.setReferences(this.source.getReferences());
        run.setConfig(this.source.getParameters());
        run.registerDefaults();
        return run;
    }

    /**
     * Package-level accessors that let the chunk sinks reach the private project and buildRun.
     */
    static Project getSource(MergeTask task) {
        return task.source;
    }

    static ServerConnection createRun(MergeTask task, String name, int limit) {
        return task.buildRun(name, limit);
    }

    static {
        constants = new String[]{"R3", "F3$", "/1$", "/2", "", "chunk.reads", ""};
        bufferCapacity = 100000;
    }
}
