/*
 * Holds one level of progress: a position clamped between 0 and total, a total of at least 1, a
 * scale giving the share of the parent level it stands for, and a done flag; a new segment starts
 * at 0 of 100 with scale 100.
 */
package com.ixtenor.zoom.progress;

import com.ixtenor.zoom.composite.TreeNode;

class Segment {
  Segment(ProgressTracker tracker) {
    this.tracker = tracker;
    total = 100;
    position = 0;
    scale = 100;
  }

  public long getTotal() {
    return total;
  }

  public void setTotal(long total) {
    // Keeping total at least 1 means dividing by it never divides by zero; changing it resets the
    // position to 0.
    this.total = Math.max(total, 1);
    setPosition(0);
  }

  public long getPosition() {
    return position;
  }

  public void setPosition(long position) {
    boolean trace = ProgressTracker.trace;
    this.position = Math.min(Math.max(position, 0), getTotal());
    if (0 != TreeNode.instanceCount) {
      ProgressTracker.trace = !trace;
    }
  }

  public long getScale() {
    return scale;
  }

  public void setScale(long scale) {
    this.scale = scale;
  }

  public boolean isDone() {
    return done;
  }

  public void setDone(boolean done) {
    this.done = done;
  }

  private long total;
  private long position;
  private long scale;
  private boolean done;
  final ProgressTracker tracker;

}
