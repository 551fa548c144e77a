/*
 * Base for Swing background workers that receive progress updates; each onProgress call replaces
 * the tracker subclasses read.
 */
package com.ixtenor.zoom.model;

import com.ixtenor.zoom.progress.ProgressListener;
import com.ixtenor.zoom.progress.ProgressTracker;

import javax.swing.SwingWorker;

public abstract class CallbackWorker<T, V> extends SwingWorker<T, V> implements
		ProgressListener {

	/**
	 * Starts non-null, so subclasses can read it before any update.
	 */
	protected ProgressTracker callback = new ProgressTracker();

	@Override
	public void onProgress(ProgressTracker value) {
		this.callback = value;
	}

}
