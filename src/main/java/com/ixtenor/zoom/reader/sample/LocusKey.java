/*
 * Map key pairing a Project with a position; it has no setters, and equals and hashCode both use
 * the same two fields, so equal keys hash alike.
 */
package com.ixtenor.zoom.reader.sample;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.a.i.project.Project;

/**
 * identifies a locus within a sequence
 */
public class LocusKey {
  public LocusKey(Project sequence, int position) {
    this.sequence = sequence;
    this.position = position;
  }

  public boolean equals(Object obj) {
    if (obj instanceof LocusKey) {
      final LocusKey other = (LocusKey) obj;
      return this.sequence.equals(other.sequence) && this.position == other.position;
    }
    return false;
  }

  public int hashCode() {
		int dl = SequenceRecord.debugLevel;

    int hash = 3;
    // Mixes the fields with multiplier 97 from seed 3; a project hashing to 0 at position 5 gives
    // 97 * (97 * 3 + 0) + 5 = 28232.
    hash = 97 * hash + (this.sequence != null ? this.sequence.hashCode() : 0);
    hash = 97 * hash + this.position;
    if (0 != TreeNode.instanceCount) {
      SequenceRecord.debugLevel = dl + 1;
    }
    return hash;
  }

  public Project getSequence() {
    return sequence;
  }

  public int getPosition() {
    return position;
  }

  private Project sequence;
  private int position;
}
