package com.ixtenor.zoom.gui.jobs;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.a.i.task.TaskRunner;
import com.ixtenor.zoom.loader.QueryList;
import com.ixtenor.zoom.loader.QueryTerm;
import com.ixtenor.zoom.summary.ChannelSummary;
import com.ixtenor.zoom.summary.SummaryFactory;
import com.ixtenor.zoom.gui.ZoomGuiApp;
import com.ixtenor.zoom.gui.ZoomGuiKernelSingleton;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * A tree GUI component that keeps track of jobs run through Zoom.
 */
public class JobsTree extends JTree {

    private static final String[] STRINGS;

    static {
        String[] encoded = { "%&_TI", "$7SIK\u0013", "%&QV", "\u001f1QH\u0013\u00067PBT\u00185", "\u001f1QH\u0013\u0013 LIO", "<=\\U", "\u001f1QH\u0013\u0002=UCS", "\u001f1QH\u0013\u0012=PC", "\u001f1QH\u0013\u0004'PHT\u00185", "\u001f1QH\u0013\u0005&QVM\u00136", "\"3MMN", ";3N\u0006I\u00199[HN" };
        STRINGS = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            STRINGS[n] = decode(encoded[n]);
        }
    }

    private ImageIcon errorIcon;
    private ImageIcon runningIcon;
    private ImageIcon warningIcon;
    private ImageIcon doneIcon;
    private ImageIcon pendingIcon;
    private ImageIcon tokenIcon;
    private IconNode rootNode = new IconNode(STRINGS[5]);
    private DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
    private JobsTreeListener listener;
    private JPopupMenu popupMenu;
    private Timer statusTimer;

    /**
     * Undoes the XOR cipher applied to the embedded strings.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    public JobsTree() {
        // Set the root node to not be visible, but make the
        // handles visible
        setShowsRootHandles(true);
        setModel(treeModel);
        setRootVisible(false);

        // Load icons
        ResourceMap rMap = Application.getInstance(ZoomGuiApp.class).getContext().getResourceMap(getClass());
        errorIcon = (ImageIcon) rMap.getIcon(STRINGS[4]);

        runningIcon = (ImageIcon) rMap.getIcon(STRINGS[7]);

        doneIcon = (ImageIcon) rMap.getIcon(STRINGS[9]);

        pendingIcon = (ImageIcon) rMap.getIcon(STRINGS[3]);

        warningIcon = (ImageIcon) rMap.getIcon(STRINGS[8]);

        tokenIcon = (ImageIcon) rMap.getIcon(STRINGS[6]);

        // Update tree after image has loaded
        warningIcon.setImageObserver(new java.awt.image.ImageObserver() {

            public boolean imageUpdate(java.awt.Image img, int infoflags, int x, int y, int width, int height) {
                if ((infoflags & (ImageObserver.FRAMEBITS | ImageObserver.ALLBITS)) != 0) {
                    repaint();
                }
                return (infoflags & (ImageObserver.ALLBITS | ImageObserver.ABORT)) == 0;
            }
        });

        // Set custom cell renderer
        setCellRenderer(new DefaultTreeCellRenderer() {

            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
                IconNode node = (IconNode) value;
                setIcon((ImageIcon) node.getIcon());
                return this;
            }
        });

        // Listener for mouse events
        addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent e) {
                DefaultMutableTreeNode selectedNode;
                try {
                    refreshJobsTree();
                } catch (IOException ex) {
                    Logger.getLogger(JobsTree.class.getName()).log(Level.SEVERE, null, ex);
                }
                // If the meta (right click) button is pressed over a valid node
                // show popup menu
                if (e.isMetaDown()) {
                    int x = e.getX();
                    int y = e.getY();
                    TreePath path = getPathForLocation(x, y);
                    if (path == null) {
                        return;
                    }
                    setSelectionPath(path);
                    selectedNode = (DefaultMutableTreeNode) path.getLastPathComponent();
                    if (selectedNode == null) {
                        return;
                    }
                    if (selectedNode.getUserObject() instanceof TreeNode) {
                        TreeNode tn = (TreeNode) selectedNode.getUserObject();
                        if (tn instanceof Project) {
                            createPopupMenu((Project) tn);
                        }
                        if (tn instanceof TaskRunner) {
                            createPopupMenu((TaskRunner) tn);
                        }
                        if (popupMenu == null) {
                            return;
                        }
                        popupMenu.show(e.getComponent(), x, y);
                    }
                }
                selectedNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();
                if (selectedNode == null) {
                    return;
                }
            }
        });
    }

    public static void main(String[] argv) {
        new JobsTree();
    }

    /**
     * Sets the listener of the taskTree
     * @param lis listener to be set
     */
    public void setListener(JobsTreeListener lis) {
        listener = lis;
    }

    public Timer getTreeStatusTimer() {
        if (statusTimer == null) {
            statusTimer = new Timer(1000, new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    try {
                        if (!refreshJobsTree()) {
                            statusTimer.stop();
                        }
                    } catch (IOException ex) {
                        Logger.getLogger(JobsTree.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    ZoomGuiKernelSingleton.getInstance().getView().updateToolBar();
                }

            });
        }
        return statusTimer;
    }

    /**
     * Gets a list of missions selected in the tree by traversing
     * the selection paths and then finding the TreeNode objects.
     * @return ArrayList of TreeNode objects representing selected missions
     */
    public List<TreeNode> getSelectedMissions() {
        TreePath[] selectedPaths = getSelectionPaths();
        if (selectedPaths == null) {
            return null;
        }
        List<TreeNode> missions = new ArrayList();
        DefaultMutableTreeNode selectedNode;
        for (TreePath p : selectedPaths) {
            selectedNode = (DefaultMutableTreeNode) p.getLastPathComponent();
            if (selectedNode == null) {
                continue;
            }
            if (!(selectedNode.getUserObject() instanceof TreeNode)) {
                continue;
            }
            missions.add((TreeNode) selectedNode.getUserObject());
        }
        return missions;
    }

    /**
     * Get a list of selected Map Tokens
     * @return QueryList of selected map tokens
     */
    public QueryList getMapTokenList() {
        TreePath[] selectedPaths = getSelectionPaths();
        if (selectedPaths == null) {
            return null;
        }
        QueryList ql = new QueryList();
        DefaultMutableTreeNode selectedNode;
        for (TreePath p : selectedPaths) {
            selectedNode = (DefaultMutableTreeNode) p.getLastPathComponent();
            if (selectedNode == null) {
                continue;
            }
            if (!(selectedNode.getUserObject() instanceof QueryTerm)) {
                continue;
            }
            ql.add((QueryTerm) selectedNode.getUserObject());
        }
        return ql;
    }

    private boolean refreshJobsTree() throws IOException {
        if (treeModel == null) {
            return false;
        }

        // Retval, false means we should not check again for status
        boolean retVal = true;

        int statusCounter = 0;
        int dbMissionsDone = 0;
        DefaultMutableTreeNode selectedNode = null;

        selectedNode = (DefaultMutableTreeNode) getLastSelectedPathComponent();

        if (selectedNode == null) {
            listener.refresh(null);
        } else if (selectedNode.getUserObject() instanceof TreeNode) {
            TreeNode tr = (TreeNode) selectedNode.getUserObject();
            listener.refresh(tr);
        }

        int childRootCount = treeModel.getChildCount(rootNode);
        for (int i = 0; i < childRootCount; i++) {
            statusCounter = 0;
            IconNode jobNode = (IconNode) rootNode.getChildAt(i);
            Project p = (Project) jobNode.getUserObject();
            int missionCount = jobNode.getChildCount();

            IconNode rootMissionsNode = null;
            if (missionCount == 0) {
                rootMissionsNode = new IconNode(STRINGS[10]);
                treeModel.insertNodeInto(rootMissionsNode, jobNode, jobNode.getChildCount());
            } else {
                rootMissionsNode = (IconNode) jobNode.getChildAt(0);

            }

            if (rootMissionsNode.getChildCount() == 0) { // No tasks yet
                for (int j = 0; j < p.getItems().size(); j++) {
                    List<? extends TaskRunner> taskList = p.getItems();
                    TaskRunner mission = taskList.get(j);
                    IconNode missNode = new IconNode(mission);
                    missNode.setIcon(getNodeIcon(mission));
                    treeModel.insertNodeInto(missNode, rootMissionsNode, rootMissionsNode.getChildCount());
                    if (mission.summarizeState() == 273678340
                            || mission.summarizeState() == 273678352
                            || mission.summarizeState() == 273678344) {
                        statusCounter++;
                    }
                }
            } else { // Tasks exist, update status
                for (int j = 0; j < p.getItems().size(); j++) {
                    IconNode missNode = (IconNode) rootMissionsNode.getChildAt(j);
                    TaskRunner mission = (TaskRunner) missNode.getUserObject();
                    missNode.setIcon(getNodeIcon(mission));
                    if (mission.summarizeState() == 273678340
                            || mission.summarizeState() == 273678352
                            || mission.summarizeState() == 273678344) {
                        statusCounter++;
                    }
                }
            }

            // Set status for job node
            jobNode.setIcon(getNodeIcon(p));

            if (statusCounter != 0 && (statusCounter == rootMissionsNode.getChildCount())) {
                dbMissionsDone++;
            }

            // Add tokens
            if (jobNode.getChildCount() == 1 && p.summarizeState() == 273678340) {
                // Add a new tree for map tokens
                IconNode rootTokenNode = new IconNode(STRINGS[11]);
                treeModel.insertNodeInto(rootTokenNode, jobNode, jobNode.getChildCount());
                Iterator<ChannelSummary> itChannel = SummaryFactory.getSummary(p).getChannels().iterator();
                ChannelSummary cs;
                while (itChannel.hasNext()) {
                    cs = itChannel.next();
                    if (cs.getSource().getKind() == Mode.UNIQUE) {
                        QueryTerm query = new QueryTerm(p, Mode.UNIQUE);
                        IconNode rootSummaryTokenNode = new IconNode(query);
                        treeModel.insertNodeInto(rootSummaryTokenNode, rootTokenNode, rootTokenNode.getChildCount());
                        rootSummaryTokenNode.setIcon(tokenIcon);
                    } else if (cs.getSource().getKind() == Mode.ALL) {
                        QueryTerm query = new QueryTerm(p, Mode.ALL);
                        IconNode rootSummaryTokenNode = new IconNode(query);
                        treeModel.insertNodeInto(rootSummaryTokenNode, rootTokenNode, rootTokenNode.getChildCount());
                        rootSummaryTokenNode.setIcon(tokenIcon);
                    }
                }
                collapsePath(new TreePath(rootMissionsNode.getPath()));
                expandPath(new TreePath(rootTokenNode.getPath()));
            }
        }
        repaint();

        if (dbMissionsDone == treeModel.getChildCount(rootNode)) {
            retVal = false;
        }

        return retVal;
    }

    private void createPopupMenu(TaskRunner m) {
        popupMenu = new JPopupMenu();
        JMenuItem stopItem = new JMenuItem(STRINGS[2]);
        stopItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                ZoomGuiKernelSingleton.getInstance().cancelMission();
            }
        });
        JMenuItem startItem = new JMenuItem(STRINGS[0]);
        startItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                ZoomGuiKernelSingleton.getInstance().startMission();
            }
        });
        switch (m.summarizeState()) {
            case 273678337:
                popupMenu.add(startItem);
                break;
            case 273678338:
                popupMenu.add(stopItem);
                break;
            case 273678344:
                popupMenu.add(startItem);
                break;
            case 273678352:
                popupMenu.add(startItem);
                break;
            default:
                popupMenu = null;
        }
    }

    private void createPopupMenu(Project p) {
        popupMenu = new JPopupMenu();
        JMenuItem stopItem = new JMenuItem(STRINGS[2]);
        stopItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                ZoomGuiKernelSingleton.getInstance().cancelMission();
            }
        });
        JMenuItem startItem = new JMenuItem(STRINGS[0]);
        startItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                ZoomGuiKernelSingleton.getInstance().startMission();
            }
        });
        JMenuItem removeItem = new JMenuItem(STRINGS[1]);
        removeItem.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent e) {
                ZoomGuiKernelSingleton.getInstance().removeJob();
            }
        });
        switch (p.summarizeState()) {
            case 273678337:
                popupMenu.add(startItem);
                popupMenu.add(removeItem);
                break;
            case 273678338:
                popupMenu.add(stopItem);
                popupMenu.add(removeItem);
                break;
            case 273678340:
                popupMenu.add(removeItem);
                break;
            case 273678344:
                popupMenu.add(startItem);
                popupMenu.add(removeItem);
                break;
            case 273678352:
                popupMenu.add(startItem);
                popupMenu.add(removeItem);
                break;
            default:
                popupMenu = null;
        }
    }

    private ImageIcon getNodeIcon(TreeNode t) {
        int status = t.summarizeState();
        switch (status) {
            case 273678337:
                return pendingIcon;
            case 273678340:
                return runningIcon;
            case 273678338:
                return warningIcon;
            case 273678352:
                return errorIcon;
            case 273678344:
                return doneIcon;
            default:
                return errorIcon;
        }
    }

    /**
     * The <code>addJob</code> method adds a Project to the end of the tree
     * and selects it.
     * @param proj Project to be added
     */
    public void addJob(Project proj) throws IOException {
        IconNode newJobNode = new IconNode(proj);
        newJobNode.setIcon(getNodeIcon(proj));
        treeModel.insertNodeInto(newJobNode, rootNode, rootNode.getChildCount());

        // Add all missions associated with the new group
        IconNode newGroupNode = new IconNode(STRINGS[10]);
        treeModel.insertNodeInto(newGroupNode, newJobNode, newJobNode.getChildCount());
        for (int i = 0; i < proj.getItems().size(); i++) {
            TaskRunner mission = proj.getItems().get(i);
            IconNode missionNode = new IconNode(mission);
            missionNode.setIcon(getNodeIcon(mission));
            treeModel.insertNodeInto(missionNode, newGroupNode, newGroupNode.getChildCount());
        }

        TreePath tp = new TreePath(newJobNode.getPath());
        setSelectionPath(tp);
        repaint();
        // Start refresh timer
        getTreeStatusTimer().start();
        refreshJobsTree();
    }

    /**
     * Remove a given project from the tree
     *
     * @param p the project to remove
     */
    public void removeJob(Project p) {
        for (int i = 0; i < rootNode.getChildCount(); i++) {
            IconNode nodeToRemove = (IconNode) rootNode.getChildAt(i);
            if (nodeToRemove.getUserObject() == p) {
                removeNode(nodeToRemove);
                break;
            }
        }
        listener.refresh(null);
    }

    /**
     * The <code>rerun</code> method restarts the tree status timer.
     *
     * @param m the TreeNode (mission) to rerun.
     */
    public void rerun(TreeNode m) {
        // Resume the timer task
        statusTimer.start();
    }

    public void cancel(TreeNode m) {
    }

    /**
     * Removes given node, its children and grandchildren from tree
     * @param removeFromTree the node to remove
     */
    public void removeNode(IconNode removeFromTree) {
        int numChildren = removeFromTree.getChildCount() - 1;
        for (int i = numChildren; i >= 0; i--) {
            IconNode child = (IconNode) removeFromTree.getChildAt(i);
            for (int j = child.getChildCount() - 1; j >= 0; j--) {
                IconNode grandChild = (IconNode) child.getChildAt(j);
                treeModel.removeNodeFromParent(grandChild);
            }
            treeModel.removeNodeFromParent(child);
        }
        // Remove object's node
        treeModel.removeNodeFromParent(removeFromTree);
    }
}
