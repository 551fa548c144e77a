/*
 * Runs all of a task runner's tasks on a background thread, then passes the runner to its parent
 * project's saveQuietly.
 */
package com.ixtenor.zoom.a.i.task;

import javax.swing.SwingWorker;

class Worker extends SwingWorker<Void, Void> {
	final TaskRunner owner;

	Worker(TaskRunner owner) {
		this.owner = owner;
	}

	@Override
	protected Void doInBackground() throws Exception {
		owner.runAll();
		return null;
	}

	@Override
	protected void done() {
		// SwingWorker calls this on the event thread after runAll returns or the worker is
		// cancelled.
		owner.getOwner().saveQuietly(owner);
	}
}
