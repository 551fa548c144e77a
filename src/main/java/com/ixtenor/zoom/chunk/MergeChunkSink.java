/*
 * ChunkSink used by MergeTask's second, name-matched pass: each chunk file is a named temp file of
 * the task's project, its canonical path goes into the shared FileList for discard on failure, and
 * each closed file becomes a run in the shared list.
 */
package com.ixtenor.zoom.chunk;

import com.ixtenor.zoom.core.files.FileList;

import java.io.File;
import java.io.IOException;
import java.util.List;

class MergeChunkSink implements ChunkSink {
    private static final String tempName = "".intern();
    final MergeTask task;
    final FileList paths;
    final List chunks;

    MergeChunkSink(MergeTask task, FileList paths, List chunks) {
        this.task = task;
        this.paths = paths;
        this.chunks = chunks;
    }

    @Override
    public File newChunkFile() throws IOException {
        File file = MergeTask.getSource(task).createNamedTempFile(tempName, false);
        paths.add(file.getCanonicalPath());
        return file;
    }

    @Override
    public void registerChunk(File file, int count) {
        chunks.add(MergeTask.createRun(task, file.getName(), count));
    }
}
