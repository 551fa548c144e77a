/*
 * Builds the main window of the client and keeps its actions enabled or disabled to match the jobs
 * tree. The constructor wraps each kernel or export call in a Swing Action and puts the same
 * Action objects into both the menus and the toolbar. It lays the tree, the inspector and the
 * result tabs out in two split panes. Every selection change in the tree runs updateToolBar, which
 * recomputes the enabled flags from the selected nodes' states and from the tree's map token list.
 */
package com.ixtenor.zoom.gui;

import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.a.i.task.TaskRunner;
import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.gui.jobs.JobInspectorPanel;
import com.ixtenor.zoom.gui.jobs.JobsTree;
import com.ixtenor.zoom.gui.result.ResultTabbedPane;
import com.ixtenor.zoom.model.ZoomUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The ZoomGuiView is the main window: the jobs tree, the job inspector and the result tabs,
 * with the menus and the toolbar.
 */
public class ZoomGuiView extends FrameView {
    /**
     * The tree reports to the inspector through setListener in the constructor, and its selection
     * drives updateToolBar.
     */
    private final JobsTree jobsTree = new JobsTree();
    private final JobInspectorPanel inspector = new JobInspectorPanel();
    private final ResultTabbedPane resultTabs = new ResultTabbedPane();
    /**
     * The start, stop, remove, result and summary actions and the export array are fields so
     * updateToolBar can toggle them. newJobAction is never toggled, and Quit, Options, Licence and
     * Manual are not kept at all, so those stay enabled.
     */
    private final Action newJobAction;
    private final Action startAction;
    private final Action stopAction;
    private final Action removeAction;
    private final Action showResultAction;
    private final Action jobSummaryAction;
    private final Action tokenSummaryAction;
    private final Action[] exportActions;

    public ZoomGuiView(SingleFrameApplication app, final ZoomGuiKernel kernel) {
        super(app);
        final ExportHandler exportHandler = new ExportHandler(kernel);
        final MiscHandler miscHandler = new MiscHandler(kernel);
        jobsTree.setListener(inspector);

        // Each lambda runs on the event thread when its menu item or toolbar button fires.
        newJobAction = action("New job", () -> kernel.newJob());
        startAction = action("Start", () -> kernel.startMission());
        stopAction = action("Stop", () -> kernel.cancelMission());
        removeAction = action("Remove", () -> kernel.removeJob());
        showResultAction = action("Show map result", () -> kernel.showMapResult());
        jobSummaryAction = action("Job summary", () -> kernel.showJobSummary());
        tokenSummaryAction = action("Token summary", () -> kernel.showTokenSummary());
        exportActions = new Action[] {
            action("Export map (ZOOM)", () -> exportHandler.exportZOOMMap()),
            action("Export SAM", () -> exportHandler.exportSAM()),
            action("Export BED", () -> exportHandler.exportBED()),
            action("Export GFF", () -> exportHandler.exportGFF()),
            action("Export WIG", () -> exportHandler.exportWIG()),
            action("Export consensus", () -> exportHandler.exportConsensus()),
            action("Export consensus segments", () -> exportHandler.exportConsensusSeg())
        };

        JMenuBar menuBar = new JMenuBar();
        JMenu fileMenu = new JMenu("File");
        fileMenu.add(newJobAction);
        fileMenu.addSeparator();
        fileMenu.add(action("Quit", () -> getApplication().exit()));
        JMenu jobMenu = new JMenu("Job");
        jobMenu.add(startAction);
        jobMenu.add(stopAction);
        jobMenu.add(removeAction);
        JMenu resultMenu = new JMenu("Results");
        resultMenu.add(showResultAction);
        resultMenu.add(jobSummaryAction);
        resultMenu.add(tokenSummaryAction);
        resultMenu.addSeparator();
        for (Action a : exportActions) {
            resultMenu.add(a);
        }
        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.add(action("Options", () -> miscHandler.options()));
        toolsMenu.add(action("Licence", () -> kernel.showLicence()));
        JMenu helpMenu = new JMenu("Help");
        helpMenu.add(action("Manual", () -> miscHandler.manual()));
        menuBar.add(fileMenu);
        menuBar.add(jobMenu);
        menuBar.add(resultMenu);
        menuBar.add(toolsMenu);
        menuBar.add(helpMenu);
        setMenuBar(menuBar);

        // The toolbar reuses the Action objects from the menus, so one setEnabled call greys out
        // both the menu item and its button.
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.add(newJobAction);
        toolBar.add(startAction);
        toolBar.add(stopAction);
        toolBar.add(removeAction);
        toolBar.addSeparator();
        toolBar.add(showResultAction);
        setToolBar(toolBar);

        // The left side stacks the tree over the inspector. A resize weight of 0.6 gives the tree
        // 60% of any extra height, e.g. 100 more pixels add 60 to the tree and 40 to the
        // inspector.
        JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(jobsTree), inspector);
        left.setResizeWeight(0.6);
        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, resultTabs);
        // The fixed 320-pixel divider sets the left column's width; the result tabs take the rest
        // of the 1100-pixel preferred width.
        main.setDividerLocation(320);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(main, BorderLayout.CENTER);
        panel.setPreferredSize(new Dimension(1100, 720));
        setComponent(panel);

        jobsTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                updateToolBar();
            }
        });
        // This first call runs before anything is selected, so start, stop, remove and job summary
        // begin disabled. The token-based actions follow the tree's current token list.
        updateToolBar();
    }

    /**
     * Adapts a Runnable to an AbstractAction with the given menu text, ignoring the event itself.
     */
    private static Action action(String name, final Runnable task) {
        return new AbstractAction(name) {
            public void actionPerformed(ActionEvent e) {
                task.run();
            }
        };
    }

    public JobsTree getJobsTree() {
        return jobsTree;
    }

    public ResultTabbedPane getResultTabs() {
        return resultTabs;
    }

    /**
     * Each flag starts false and is OR-ed over the selection, so one qualifying node among several
     * is enough. A null selection leaves all four selection-based actions disabled.
     */
    public void updateToolBar() {
        List<TreeNode> selected = jobsTree.getSelectedMissions();
        boolean start = false, stop = false, remove = false, job = false;
        if (selected != null) {
            for (TreeNode node : selected) {
                // Selected nodes that are neither Project nor TaskRunner count toward no flag.
                if (!(node instanceof Project || node instanceof TaskRunner)) {
                    continue;
                }
                int state = node.summarizeState();
                // Start is allowed for any of three state codes and stop for one other; a node
                // with a different code enables neither.
                start |= state == 273678337 || state == 273678344 || state == 273678352;
                stop |= state == 273678338;
                // Only a Project enables remove and job summary; a selected TaskRunner alone can
                // change start and stop but not these.
                if (node instanceof Project) {
                    job = true;
                    remove = true;
                }
            }
        }
        // The result, token summary and export actions depend only on whether the tree's map token
        // list is non-empty, not on what is selected.
        boolean tokens = ZoomUtils.isNotEmpty(jobsTree.getMapTokenList());
        startAction.setEnabled(start);
        stopAction.setEnabled(stop);
        removeAction.setEnabled(remove);
        jobSummaryAction.setEnabled(job);
        showResultAction.setEnabled(tokens);
        tokenSummaryAction.setEnabled(tokens);
        for (Action a : exportActions) {
            a.setEnabled(tokens);
        }
    }
}
