/*
 * Fills a read-only table with a run's timed subtasks and a text area with its log, both taken
 * from a TaskRunner. setTask clears and rebuilds both each time it is called.
 */
package com.ixtenor.zoom.gui.inspector;

import com.ixtenor.zoom.a.i.task.TaskRunner;
import com.ixtenor.zoom.a.i.task.TimedTask;
import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.gui.common.ProgressCellRenderer;
import com.ixtenor.zoom.model.ZoomUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

/**
 * Shows one run: its tasks with their progress and time, and its log.
 */
public class TaskPanel extends JPanel {
    /**
     * Column 1 reports Integer and gets a progress renderer over 0 to 100; no cell can be edited.
     */
    private final DefaultTableModel model = new DefaultTableModel(new Object[] {"Task", "Progress", "Time (s)"}, 0) {
        public Class getColumnClass(int columnIndex) {
            return columnIndex == 1 ? Integer.class : String.class;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private final JTextArea logArea = new JTextArea(10, 50);

    public TaskPanel() {
        super(new BorderLayout(5, 5));
        table.getColumnModel().getColumn(1).setCellRenderer(new ProgressCellRenderer(0, 100));
        JScrollPane tableScroll = new JScrollPane(table);
        tableScroll.setPreferredSize(new Dimension(500, 120));
        logArea.setEditable(false);
        add(tableScroll, BorderLayout.NORTH);
        add(new JScrollPane(logArea), BorderLayout.CENTER);
    }

    public void setTask(TaskRunner task) {
        // Rows from the previously shown run are dropped before the new ones are added.
        model.setRowCount(0);
        for (TreeNode node : task.getChildren()) {
            // Children that are not TimedTask get no row.
            if (node instanceof TimedTask) {
                TimedTask timed = (TimedTask) node;
                long elapsed = timed.getElapsed();
                String name = ZoomUtils.isBlank(timed.getTag()) ? timed.toString() : timed.getTag();
                // A blank tag falls back to the task's toString. Elapsed milliseconds become whole
                // seconds by integer division, e.g. 2500 gives "2", and a negative elapsed value
                // leaves the cell empty.
                model.addRow(new Object[] {name, timed.getPercent(), elapsed < 0 ? "" : String.valueOf(elapsed / 1000)});
            }
        }
        StringBuilder log = new StringBuilder();
        // Each attribute line is ended with a newline, including the last.
        for (String line : task.getAttributes().snapshot()) {
            log.append(line).append('\n');
        }
        logArea.setText(log.toString());
        // Moves the caret to the start so the log shows from its top.
        logArea.setCaretPosition(0);
    }
}
