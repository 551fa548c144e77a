/*
 * Records where one piece of a sequence record lives on disk: the record name, the file path, the
 * byte offset and byte length of its stored text, and the Span of base positions it covers, along
 * with the MultiFileSequence that created it.
 */
package com.ixtenor.zoom.fasta;

import com.ixtenor.zoom.model.Span;

/**
 * index into a range of positions inside a file
 */
class FileChunk {
  /**
   * convenience method for logging
   * gives name, offset, length and the covered interval
   */
  public String toString() {
    return "[" + name + ":" + offset + ":" + length + "]" + interval;
  }
  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Span getInterval() {
    return interval;
  }

  public void setInterval(Span interval) {
    this.interval = interval;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
  
  public long getOffset() {
    return offset;
  }

  public void setOffset(long offset) {
    this.offset = offset;
  }
  
  public int getLength() {
    return length;
  }

  public void setLength(int length) {
    this.length = length;
  }

  FileChunk(MultiFileSequence owner) {
    this.owner = owner;
  }
  private String name;
  private Span interval;
  private String path;
  private long offset;
  /**
   * Counts raw bytes read from the file, line breaks included, so it can exceed the number of
   * bases in the interval.
   */
  private int length;
  final MultiFileSequence owner;

}
