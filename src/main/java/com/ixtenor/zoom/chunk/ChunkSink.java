/*
 * Supplies ChunkWriter's output files and receives each closed file with its record count.
 */
package com.ixtenor.zoom.chunk;

import java.io.File;
import java.io.IOException;

public interface ChunkSink {
	File newChunkFile() throws IOException;

	void registerChunk(File file, int count);
}
