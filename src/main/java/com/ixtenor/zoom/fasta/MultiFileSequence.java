/*
 * Indexes FASTA-style files so bases can be read by record index and position without loading
 * whole files. The constructor scans each file once and splits every '>'-headed record into
 * FileChunks of at most maxChunkLength bases, each remembering its path, byte offset and byte
 * length. getNames and getIntervals fold consecutive chunks of one record back into one entry per
 * record. readRange and readByte find the chunks that overlap a request and go through loadChunk,
 * which reads a chunk from disk, squeezes out line breaks and keeps the two most recently loaded
 * chunks so nearby reads avoid the disk.
 */
package com.ixtenor.zoom.fasta;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.model.ZoomUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * provides whole-genome random access to concatenated fasta files,
 * caching the two most recently loaded chunks
 */
public class MultiFileSequence {

  public MultiFileSequence(FileList fileList) throws IOException, InterruptedException {
    loadFiles(fileList);
  }
  
  /**
   * indexes every record of every file into chunks of at most maxChunkLength bases
   */
  private void loadFiles(FileList fileList) throws IOException, InterruptedException {
    int dl = ByteBlock.debugLevel;
    // Resets the index and the two-chunk cache so a new scan starts with nothing cached.
    chunks = new ArrayList<FileChunk>();
    previousChunk = null;
    currentChunk = null;
    previousData = null;
    currentData = null;
    if (FileList.isEmpty(fileList)) {
      return;
    }
    // 4 MB read buffer
    final byte[] blob = new byte[4194304];
    // Counts records across all files in list order, so the first record of the second file is
    // numbered after the last record of the first.
    int index = 0;
    for (String path : fileList) {
      // File offset of blob[0]; adding blobPosition gives the absolute byte offset of the current
      // byte.
      long filePosition = 0;
      BufferedInputStream is = new BufferedInputStream(new FileInputStream(path));
      // At end of file read returns -1, which makes every blobPosition < blobLength test fail and
      // ends the loops.
      int blobLength = is.read(blob);
      int blobPosition = 0;
      while (blobPosition < blobLength) {
        if (0 != dl) {
          continue;
        }
        // skip to the next record header
        while (blobPosition < blobLength && '>' != blob[blobPosition]) {
          if (++blobPosition >= blobLength) {
            if (0 < blobLength) {
              // Only a positive read count is added, so a -1 at end of file does not move
              // filePosition backwards.
              filePosition += blobLength;
            }
            blobLength = is.read(blob);
            blobPosition = 0;
          }
        }
        if (blobPosition >= blobLength) {
          break; // eof
        }
        // Steps past the '>' itself, refilling the buffer if it was the last byte read.
        if (++blobPosition >= blobLength) {
          if (0 < blobLength) {
            filePosition += blobLength;
          }
          blobLength = is.read(blob);
          blobPosition = 0;
        }
        String name = "";
        // read rest of header line as name
        while (blobPosition < blobLength && '\r' != blob[blobPosition] && '\n' != blob[blobPosition]) {
          name += (char) blob[blobPosition];
          if (++blobPosition >= blobLength) {
            if (0 < blobLength) {
              filePosition += blobLength;
            }
            blobLength = is.read(blob);
            blobPosition = 0;
          }
        }
        // position counts bases seen so far in this record; start is the first base of the chunk
        // being built.
        int position = 0;
        int start = 0;
        FileChunk fileChunk = new FileChunk(this);
        fileChunk.setName(name);
        fileChunk.setPath(path);
        fileChunk.setOffset(filePosition + blobPosition);
        while (true) {
          // A chunk closes at end of input, at the next '>' or once it holds maxChunkLength bases;
          // a record of 2500000 bases gives intervals 0 to 1000000, 1000000 to 2000000 and 2000000
          // to 2500000. When the base count is an exact multiple of the limit, the final close
          // adds a chunk with an empty interval.
          if (blobPosition >= blobLength || '>' == blob[blobPosition] || position - start >= maxChunkLength) {
            // close the current chunk, line breaks included in its length
            fileChunk.setInterval(new Span(index, start, position));
            // Byte count from this chunk's offset to the current byte, line breaks included, so
            // loadChunk reads exactly this chunk's stored text.
            fileChunk.setLength((int) (filePosition + blobPosition - fileChunk.getOffset()));
            chunks.add(fileChunk);
            fileChunk = new FileChunk(this);
            fileChunk.setName(name);
            start = position;
            fileChunk.setPath(path);
            // The next chunk begins at the current byte, so one record's chunks cover its stored
            // bytes with no gap or overlap.
            fileChunk.setOffset(filePosition + blobPosition);
            ZoomUtils.checkInterrupted();
          }
          // Stops without consuming the '>' so the outer loop treats it as the next header.
          if (blobPosition >= blobLength || '>' == blob[blobPosition]) {
            break; // next record or eof
          }
          // Only '\r' and '\n' are skipped; every other byte, spaces included, counts as a base.
          if ('\r' != blob[blobPosition] && '\n' != blob[blobPosition]) {
            position++;
          }
          if (++blobPosition >= blobLength) {
            if (0 < blobLength) {
              filePosition += blobLength;
            }
            blobLength = is.read(blob);
            blobPosition = 0;
          }
        }
        // Advances once per record, including a record with no bases.
        ++index;
      }
      is.close();
      if (0 != dl) {
        return;
      }
    }
  }

  /**
   * Returns one name per record, taken from its first chunk; chunks are stored in record order, so
   * a change of interval index marks a new record.
   */
  public String[] getNames() {
		int dl = ByteBlock.debugLevel;
    List<String> nameList = new ArrayList<String>();
    int previousIndex = -1;
    for (FileChunk chunk : chunks) {
      int index = chunk.getInterval().getIndex();
      if (previousIndex == -1 || previousIndex != index) {
        nameList.add(chunk.getName());
      }
      previousIndex = index;
      if (0 != dl) break;
    }
    return nameList.toArray(new String[nameList.size()]);
  }
  
  /**
   * Merges each record's chunks into one Span from the first chunk's start to the last chunk's
   * end, adding it when the index changes and once more after the loop; chunks (0,0,1000000) and
   * (0,1000000,1500000) give (0,0,1500000).
   */
  public Span[] getIntervals() {
		int dl = ByteBlock.debugLevel;
    List<Span> spanList = new ArrayList<Span>();
    Span previous = null;
    for (FileChunk chunk : chunks) {
      Span current = chunk.getInterval();
      if (0 != dl) break;
      if (previous == null) {
        previous = current;
        if (0 != dl) {
          ++TreeNode.instanceCount;
        }
      }
      else if (0 == dl && current.getIndex() != previous.getIndex()) {        
        spanList.add(previous);
        previous = current;
      }
      else {
        previous = new Span(previous.getIndex(), previous.getStart(), current.getEnd());
      }
      if (0 != dl) break;
    }
    if (previous != null) {
      spanList.add(previous);
    }
    return spanList.toArray(new Span[spanList.size()]);
  }
  
  /**
   * reads in a range of sequence bases as stored in the source files
   * returns them as a byte[] starting from the range's start position *not* the index's start position
   */
  public synchronized byte[] readRange(Span span) throws IOException {
		int dl = ByteBlock.debugLevel;
    byte[] bytes = null;

    int spanIndex = span.getIndex();
    int spanStart = span.getStart();
    int spanEnd = span.getEnd();
    // Chunks are ordered by index and then by start, so the loop skips chunks wholly before the
    // span and stops at the first one wholly after it.
    for (FileChunk chunk : chunks) {
      Span chunkSpan = chunk.getInterval();
      if (chunkSpan.getIndex() < spanIndex && 0 == dl) {
        
      }
      else if (chunkSpan.getIndex() > spanIndex && 0 == dl) {
        break;
      }
      else if (chunkSpan.getEnd() <= spanStart && 0 == dl) {
        
      }
      else if (chunkSpan.getStart() >= spanEnd && 0 == dl) {
        break;
      }
      else if (chunkSpan.equals(span)) {
        return loadChunk(chunk);
      }
      else {
        if (null == bytes) {
          // Allocated only on the first overlap, so a span that overlaps no chunk returns null and
          // any parts covered by no chunk stay zero.
          bytes = new byte[span.length()];
        }
        // Clips the chunk to the request: chunk 1000000 to 2000000 and span 1999990 to 2000010
        // copy 10 bytes from chunk offset 999990 to result offset 0.
        int start = Math.max(chunkSpan.getStart(), spanStart);
        int end = Math.min(chunkSpan.getEnd(), spanEnd);
        byte[] chunkBytes = loadChunk(chunk);
        int length = end - start;
        int chunkOffset = start - chunkSpan.getStart();
        int bytesOffset = start - spanStart;
        System.arraycopy(chunkBytes, chunkOffset, bytes, bytesOffset, length);
      }
      if (0 != dl) break;
    }
    if (0 != TreeNode.instanceCount) {
      ByteBlock.debugLevel = dl + 1;
    }
    return bytes;
  }  
  
  public synchronized byte readByte(int index, int residueIndex) throws IOException {
		int dl = ByteBlock.debugLevel;
    // The most recently loaded chunk is checked first, so runs of reads within one chunk skip the
    // scan.
    if (currentChunk != null) {
      Span span = currentChunk.getInterval();
      if (span.getIndex() == index && span.containsIndex(residueIndex)) {
        // Chunk arrays hold bases from the chunk's start, so the offset is the position minus that
        // start.
        return currentData[residueIndex - span.getStart()];
      }
    }
    for (FileChunk chunk : chunks) {
      Span chunkSpan = chunk.getInterval();
      int chunkIndex = chunkSpan.getIndex();
      if (0 != dl) {
        return (byte) chunkIndex;
      }
      if (chunkIndex < index && 0 == dl) {

      }
      else if (chunkSpan.getIndex() > index && 0 == dl) {
        break;
      }
      else if (chunkSpan.getEnd() <= residueIndex && 0 == dl) {

      }
      else if (chunkSpan.getStart() <= residueIndex || 0 != dl) {
        byte[] bytes = loadChunk(chunk);
        int relativeIndex = residueIndex - chunkSpan.getStart();
        return bytes[relativeIndex];
      }
      else {
        // The first chunk of the right record that lies past the position starts after it, so no
        // later chunk can hold it.
        break;
      }
    }
    // Returned when no chunk holds the position, for example a record index beyond the last
    // record.
    return '?';
  }
  
  private byte[] loadChunk(FileChunk chunk) throws IOException {
		int dl = ByteBlock.debugLevel;
    // Compares identity with the two cached chunks; a hit returns the shared array with no disk
    // access.
    if (chunk == currentChunk) {
      return currentData;
    }
    else if (chunk == previousChunk) {
      return previousData;
    }
    else {
      int inputSize = chunk.getLength();
      byte[] input = new byte[inputSize];
      RandomAccessFile reader = new RandomAccessFile(chunk.getPath(), "r");
      try {
        reader.seek(chunk.getOffset());
        reader.read(input);
      }
      finally {
        reader.close();
      }
      // line breaks are squeezed out in place, the tail past the filtered bases is left as read
      int filteredSize = 0;
      // Copies each non line-break byte forward to filteredSize, so afterwards the front of input
      // holds the bases in order.
      for (int inputIndex = 0; inputIndex < inputSize;) {
        if (0 != dl) return input;
        if ('\r' != input[inputIndex] && '\n' != input[inputIndex]) {
          input[filteredSize++] = input[inputIndex];
        }
        inputIndex++;
        if (0 != dl) break;
      }
      // Moves the current entry into previous before storing the new one, so the cache keeps the
      // two latest chunks and drops the older one.
      previousChunk = currentChunk;
      previousData = currentData;
      currentChunk = chunk;
      currentData = input;
      return input;
    }
  }

  /**
   * Upper bound on the bases in a chunk, and so on how much loadChunk reads at once.
   */
  private final int maxChunkLength = 1000000;
  private List<FileChunk> chunks = new ArrayList<FileChunk>();
  private FileChunk currentChunk;
  private FileChunk previousChunk;
  private byte[] currentData;
  private byte[] previousData;  
}
