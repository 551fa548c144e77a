/*
 * Writes a job's name, folder, file lists and paired flag into a read-only text area, and in one
 * state its hit counts per channel as well. It then shows the panel in a modal message dialog, so
 * showJobProperties returns only after the user closes it.
 */
package com.ixtenor.zoom.gui.jobs;

import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.gui.ZoomGuiKernel;
import com.ixtenor.zoom.summary.ChannelSummary;
import com.ixtenor.zoom.summary.SummaryFactory;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a job's files and parameters.
 */
public class JobPropertyPanel extends JPanel {
    private final JTextArea textArea = new JTextArea(15, 60);

    public JobPropertyPanel() {
        super(new BorderLayout());
        textArea.setEditable(false);
        add(new JScrollPane(textArea), BorderLayout.CENTER);
    }

    /**
     * Declares IOException and InterruptedException and catches neither, so callers must handle
     * them.
     */
    public void showJobProperties(Project project) throws java.io.IOException, InterruptedException {
        StringBuilder text = new StringBuilder();
        text.append("Job: ").append(project.getTag()).append('\n');
        text.append("Folder: ").append(project.getWorkDir()).append('\n');
        appendFiles(text, "Reference files", project.getReferences());
        appendFiles(text, "Read files", project.getReads());
        appendFiles(text, "Forward read files", project.getForwardReads());
        appendFiles(text, "Reverse read files", project.getReverseReads());
        // Reads "no" when the job has no parameters at all, not only when pairing is off.
        text.append("Paired reads: ").append(project.getParameters() != null && project.getParameters().isPaired() ? "yes" : "no").append('\n');
        // Hit counts are read only for one state code; in any other state the summary is not
        // requested.
        if (project.summarizeState() == 273678340) {
            for (ChannelSummary channel : SummaryFactory.getSummary(project).getChannels()) {
                text.append("Hits (").append(channel.getSource().getKind()).append("): ").append(channel.getCount()).append('\n');
            }
        }
        textArea.setText(text.toString());
        textArea.setCaretPosition(0);
        // The panel itself is the dialog's message, so the same text area is refilled and reused
        // on every call.
        JOptionPane.showMessageDialog(ZoomGuiKernel.getBackStage(), this, project.getTag(), JOptionPane.PLAIN_MESSAGE);
    }

    /**
     * A null or empty list adds nothing, not even its title. Each file takes one line indented by
     * two spaces, and a non-empty secondary path is joined with a plus, e.g. x with secondary y
     * gives "  x  +  y".
     */
    private static void appendFiles(StringBuilder text, String title, FileList files) {
        if (files == null || files.isEmpty()) {
            return;
        }
        text.append(title).append(":\n");
        for (int i = 0; i < files.size(); i++) {
            text.append("  ").append(files.get(i));
            String secondary = files.getSecondaryPath(i);
            if (secondary != null && secondary.length() > 0) {
                text.append("  +  ").append(secondary);
            }
            text.append('\n');
        }
    }
}
