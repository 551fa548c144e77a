/*
 * Callback that ProgressTracker.accept calls, passing itself, when a target implements it.
 */
package com.ixtenor.zoom.progress;

public interface ProgressListener {
  public void onProgress(ProgressTracker progress);
}
