/*
 * Runs a SwingWorker to its end before execute returns, choosing how to wait from the environment.
 * With a display it opens a modal progress dialog; a timer polls a ProgressTracker and closes the
 * dialog once a state listener has flagged the worker DONE. Headless, it blocks either in a
 * secondary event loop or on a latch. Each path registers its DONE listener before calling
 * worker.execute, so the state change cannot be missed.
 */
package com.ixtenor.zoom.gui.common;

import com.ixtenor.zoom.gui.ZoomGuiKernel;
import com.ixtenor.zoom.gui.ZoomGuiKernelSingleton;
import com.ixtenor.zoom.progress.ProgressTracker;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CountDownLatch;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

/**
 * Runs a worker behind a modal dialog with its progress and a cancel button, and returns when the
 * worker has ended (its done() has run). Without a display it runs the worker and waits for it.
 */
public class SwingWorkerDialog {
    private final SwingWorker worker;
    private final String message;
    /**
     * In execute it is fed the worker, and with a display also the kernel. Its percent and label
     * feed the dialog every 200 ms.
     */
    private final ProgressTracker tracker = new ProgressTracker();
    /**
     * Set by the DONE listener from onDone; the dialog timer reads it to know when to close.
     */
    private volatile boolean finished;

    public SwingWorkerDialog(SwingWorker worker) {
        this(worker, null);
    }

    public SwingWorkerDialog(SwingWorker worker, String message) {
        this.worker = worker;
        this.message = message;
    }

    public void execute() {
        // The worker is handed to the tracker in both modes, before it starts.
        tracker.accept(worker);
        if (GraphicsEnvironment.isHeadless()) {
            runAndWait();
        } else {
            tracker.accept(ZoomGuiKernelSingleton.getInstance());
            runWithDialog();
        }
    }

    // the DONE state change reaches the listeners on the event thread after the worker's done()
    private void onDone(final Runnable action) {
        worker.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // Progress changes also reach this listener, but only the state property can carry
                // the DONE value, so other events fall through.
                if (evt.getNewValue() == SwingWorker.StateValue.DONE) {
                    finished = true;
                    if (action != null) {
                        action.run();
                    }
                }
            }
        });
    }

    private void runAndWait() {
        // On the event thread a plain block would deadlock, because the DONE event that releases
        // it is delivered on that same thread. The secondary loop keeps dispatching events until
        // the listener calls exit.
        if (EventQueue.isDispatchThread()) {
            final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
            onDone(new Runnable() {
                public void run() {
                    loop.exit();
                }
            });
            worker.execute();
            loop.enter();
        } else {
            final CountDownLatch latch = new CountDownLatch(1);
            onDone(new Runnable() {
                public void run() {
                    latch.countDown();
                }
            });
            worker.execute();
            try {
                // If the waiting thread is interrupted, the worker is cancelled with interruption
                // and the interrupt flag is restored. execute then returns without waiting for
                // done().
                latch.await();
            } catch (InterruptedException ex) {
                worker.cancel(true);
                Thread.currentThread().interrupt();
            }
        }
    }

    private void runWithDialog() {
        Component parent = ZoomGuiKernel.getBackStage();
        // A null owner gives an ownerless dialog; a parent that is not a window is replaced by the
        // window that contains it.
        Window owner = parent == null || parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        final JDialog dialog = new JDialog(owner, message, JDialog.DEFAULT_MODALITY_TYPE);
        // The close box does nothing, so the dialog ends only when the timer sees the worker
        // finished. Cancel asks the worker to stop, and its DONE state then closes the dialog.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        final JProgressBar bar = new JProgressBar(0, 100);
        bar.setStringPainted(true);
        bar.setPreferredSize(new Dimension(320, bar.getPreferredSize().height));
        final JLabel label = new JLabel(" ");
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                worker.cancel(true);
            }
        });
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        if (message != null) {
            panel.add(new JLabel(message), BorderLayout.NORTH);
        }
        panel.add(bar, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout(5, 5));
        south.add(label, BorderLayout.CENTER);
        south.add(cancel, BorderLayout.EAST);
        panel.add(south, BorderLayout.SOUTH);
        dialog.getContentPane().add(panel);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);
        // polls the progress and closes the dialog once the worker has ended, even if it ended before the dialog showed
        final Timer timer = new Timer(200, null);
        timer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                bar.setValue(tracker.getPercent());
                String text = tracker.getLabel();
                // An empty label has no text height and would make the bottom row jump, so a
                // single space keeps the row's height.
                label.setText(text == null || text.length() == 0 ? " " : text);
                // Closing before the dialog is showing would leave the later setVisible(true)
                // blocking with nothing to close it, so the timer waits until both conditions
                // hold.
                if (finished && dialog.isShowing()) {
                    timer.stop();
                    dialog.setVisible(false);
                    dialog.dispose();
                }
            }
        });
        onDone(null);
        timer.start();
        worker.execute();
        // The dialog is modal, so this call blocks, while still dispatching events, until the
        // timer disposes the dialog.
        dialog.setVisible(true);
    }
}
