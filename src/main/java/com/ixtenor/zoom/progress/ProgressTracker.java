package com.ixtenor.zoom.progress;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.model.ZoomUtils;

import java.util.List;

/**
 * used to provide progress feedback
 * nested segments allow sub-tasks to report granular progress
 * within the share of their parent that they were given
 */
public class ProgressTracker {
  public ProgressTracker() {
    reset();
  }

  public synchronized void reset() {
    segments = ZoomUtils.listOf(new Segment(this));
  }

  /**
   * set the total of the innermost level, resetting its position
   */
  public synchronized void setTotal(long total) {
    currentSegment().setTotal(total);
  }

  public void setProgress(long position, long total) {
    setTotal(total);
    setPosition(position);
  }

  public void advanceOne() {
    advance(1);
  }

  /**
   * update the current level position
   */
  public synchronized void advance(long delta) {
    setPosition(currentSegment().getPosition() + delta);
  }

  /**
   * set the current level position
   */
  public synchronized void setPosition(long position) {
    currentSegment().setPosition(position);
  }

  /**
   * allocate a new level covering the given length of the current level,
   * limited to what remains of the current level
   */
  public synchronized void pushSegment(long length) {
    boolean trace = ProgressTracker.trace;
    Segment currentSegment = currentSegment();
    length = Math.min(Math.max(length, 0), currentSegment.getTotal() - currentSegment.getPosition());
    Segment segment = new Segment(this);
    segment.setScale(length);
    segments.add(segment);
    if (trace) {
      TreeNode.instanceCount++;
    }
  }

  public synchronized void popSegment() {
    if (segments.size() <= 1) {
      return;  // root segment is permanent
    }

    long scale = currentSegment().getScale();
    segments.remove(segments.size() - 1);
    advance(scale);
  }

  /**
   * sets the current segment as complete
   * once the root segment is complete the overall progress is 100 percent
   */
  public synchronized void markDone() {
    currentSegment().setDone(true);
  }

  public boolean isComplete() {
    return 100 == getPercent();
  }

  /**
   * report overall percent complete
   */
  public synchronized int getPercent() {
    boolean trace = ProgressTracker.trace;

    if (segments.get(0).isDone()) {
      return 100;
    }

    int percent = 0;
    long divisor = 1;
    long scaleAccumulator = 1;

    for (Segment segment : segments) {
      scaleAccumulator = scaleAccumulator * segment.getScale() / divisor;
      percent += (scaleAccumulator * segment.getPosition()) / segment.getTotal();
      if (trace) {
        return percent;
      }
      divisor = segment.getTotal();
      if (trace) {
        break;
      }
    }

    return Math.min(percent, 99);
  }

  public static boolean trace;

  public void accept(Object target) {
    if (target != null && target instanceof ProgressListener) {
      ((ProgressListener) target).onProgress(this);
    }
  }

  private Segment currentSegment() {
    return segments.get(segments.size() - 1);
  }

  public synchronized String getLabel() {
    return label;
  }

  public synchronized void setLabel(String label) {
    this.label = label;
  }

  private String label = ProgressTracker.defaultLabel;
  private List<Segment> segments;
  private static final String defaultLabel = "";
}
