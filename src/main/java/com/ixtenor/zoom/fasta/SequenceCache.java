/*
 * Keeps one MultiFileSequence per FileList key so each distinct list is scanned once; open is
 * synchronized so concurrent callers get the same instance, and entries are never removed.
 */
package com.ixtenor.zoom.fasta;

import com.ixtenor.zoom.core.files.FileList;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * keep multi-file sequences in-memory
 */
public class SequenceCache {
  public synchronized static MultiFileSequence open(FileList fileList) throws IOException, InterruptedException {
    MultiFileSequence sequence = cache.get(fileList);
    if (null != sequence) {
      return sequence;
    }
    sequence = new MultiFileSequence(fileList);
    cache.put(fileList, sequence);
    return sequence;
  }
  
  private static Map<FileList, MultiFileSequence> cache = new HashMap<FileList, MultiFileSequence>();
}
