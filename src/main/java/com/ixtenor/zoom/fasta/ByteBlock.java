/*
 * Stores bytes for the half-open position range from start to end in an array indexed by position
 * minus start; writes outside that range are ignored and reads outside it return 0.
 */
package com.ixtenor.zoom.fasta;

import com.ixtenor.zoom.model.Span;

/**
 * holds a section of a base sequence addressed by position
 */
public class ByteBlock {
  public ByteBlock() {
    this(0, 0);
  }

  public ByteBlock(int start, int end) {
    this.start = start;
    this.end = end;
    // The array length is end - start, so end must not be below start; for start 10 and end 14 it
    // holds 4 bytes.
    this.data = new byte[end - start];
  }

  public ByteBlock(Span span, byte[] data) {
    this(span.getStart(), span.getEnd(), data);
  }
  
  public ByteBlock(int start, int end, byte[] data) {
    assert data.length == end - start;
    this.start = start;
    this.end = end;
    this.data = data;
  }
  
  public void setByte(int position, byte b) {
    if (position < start || position >= end) {
      return;
    }
    data[position - start] = b;
  }

  public byte getByte(int position) {
    if (position < start || position >= end) {
      return 0;
    }
    return data[position - start];
  }

  private int start;
  private int end;
  private byte[] data;
  public static int debugLevel;
}
