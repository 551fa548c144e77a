/*
 * Holds one sequencing read as mutable fields: start and end coordinates, a flags value, an
 * optional comment, the base bytes and optional mask and extra byte arrays. isColorSpace, hasMask
 * and hasExtra ask ZoomUtils.hasBits about flag values 2, 8 and 16. toString uses those flag
 * answers, not null checks, to decide whether to hex-encode mask and extra.
 */
package com.ixtenor.zoom.reader.sample;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.model.ZoomUtils;

public class SequenceRecord {
  private int start;
  private int end;
  private int flags;
  private String comment;
  private byte[] bases;
  private byte[] mask;
  private byte[] extra;
  
  /**
   * useful for debugging
   */
  public String toString() {
		int dl = SequenceRecord.debugLevel;
    // Writes the fields as comma-separated text in declaration order, using an empty string for a
    // null comment and for a mask or extra whose flag is not set.
    String out = start + "," + end + "," + flags + "," + 
                (comment == null ? "" : comment) + "," + new String(bases) + 
                "," + (hasMask() ? new String(HexCodec.encode(mask)) : "") + 
                "," + (hasExtra() ? new String(HexCodec.encode(extra)) : "");
    if (0 != dl) {
      ++TreeNode.instanceCount;
    }
    return out;
  }

  public boolean isColorSpace() {
    return ZoomUtils.hasBits(flags, 2);
  }
  
  public boolean hasMask() {
    return ZoomUtils.hasBits(flags, 8);
  }

  public boolean hasExtra() {
    return ZoomUtils.hasBits(flags, 16);
  }
  
  /**
   * while not illegal in comments, commas are a reasonable candidate for
   * throwing off csv parsers
   */
  public void stripCommas() {
    // A null comment stays null; every comma becomes an underscore.
    if (comment != null) {
      comment = comment.replace(',', '_');
    }
  }  

  public static boolean isOdd(int i) {
    // Masking the low bit also works for negative numbers, where i % 2 would give -1; -3 & 1 is 1.
    return 1 == (i & 1);
  }

  public static int pairedIndex(int i) {
    // Pairs 1 with 2, 3 with 4 and so on: odd indices go up by one and even ones go down by one,
    // so 0 maps to -1.
    return isOdd(i) ? i + 1 : i - 1;
  }
    
  public int getStart() {
    return start;
  }

  public void setStart(int start) {
    this.start = start;
  }
  
  public int getEnd() {
    return end;
  }

  public void setEnd(int end) {
    this.end = end;
  }
  
  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }
  
  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }
  
  public byte[] getBases() {
    return bases;
  }

  public void setBases(byte[] bases) {
    this.bases = bases;
  }
  
  public byte[] getMask() {
    return mask;
  }

  public void setMask(byte[] mask) {
    this.mask = mask;
  }
  
  public byte[] getExtra() {
    return extra;
  }

  public void setExtra(byte[] extra) {
    this.extra = extra;
  }

  public void replaceExtra(byte[] extra) {
    this.extra = extra;
  }
  
  public static int debugLevel;
}
