/*
 * Carries out the main window's actions on the job tree. A root node holds a jobs node whose
 * children are the projects, either loaded from subfolders of the base path or built from chosen
 * files. createJob uses the comma-separated suffix settings to sort read files into single,
 * forward and reverse lists, pairing sequence files with secondary files and forward files with
 * reverse mates. Start, cancel, remove and summary actions walk the tree's selection. The latest
 * progress tracker is kept so a later export scan can be joined to it. setView must run before any
 * method that touches the tree or the result tabs.
 */
package com.ixtenor.zoom.gui;

import com.ixtenor.zoom.a.i.counter.JobsNode;
import com.ixtenor.zoom.a.i.flag.RootNode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.a.i.task.TaskRunner;
import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.gui.common.FileOpenDialog;
import com.ixtenor.zoom.gui.common.InputDialog;
import com.ixtenor.zoom.gui.jobs.JobsTree;
import com.ixtenor.zoom.gui.lcs.LCSWizardDialog;
import com.ixtenor.zoom.gui.result.ResultTabbedPane;
import com.ixtenor.zoom.loader.ProgressScan;
import com.ixtenor.zoom.loader.QueryList;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.progress.ProgressListener;
import com.ixtenor.zoom.progress.ProgressTracker;
import com.ixtenor.zoom.settings.SettingsManager;

import java.awt.Component;
import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The ZoomGuiKernel carries out the actions of the main window on the jobs and their results.
 */
public class ZoomGuiKernel implements ProgressListener {
    /**
     * This is the parent component for dialogs; setBackStage fills it with the view's frame, and
     * showLicence casts it to Frame.
     */
    private static Component backStage;
    private ZoomGuiView view;
    private final RootNode root = new RootNode();
    private final JobsNode jobs = new JobsNode();
    private ProgressTracker progress = new ProgressTracker();

    public ZoomGuiKernel() {
        // Attaching jobs under root here means every project added later sits under root.
        root.addChild(jobs);
    }

    public static Component getBackStage() {
        return backStage;
    }

    static void setBackStage(Component frame) {
        backStage = frame;
    }

    public ZoomGuiView getView() {
        return view;
    }

    void setView(ZoomGuiView view) {
        this.view = view;
    }

    private JobsTree getJobsTree() {
        return view.getJobsTree();
    }

    private ResultTabbedPane getResultTabs() {
        return view.getResultTabs();
    }

    /**
     * Loads the jobs saved under the data path and shows them in the tree.
     */
    public void loadJobs() {
        // listFiles returns null when the base path is missing or is not a folder, and only
        // subfolders are taken.
        File[] dirs = new File(Project.getBasePath()).listFiles(File::isDirectory);
        if (dirs == null) {
            return;
        }
        // Sorting makes the tree show jobs in folder-name order on every start.
        Arrays.sort(dirs);
        for (File dir : dirs) {
            try {
                Project project = new Project(dir.getPath());
                jobs.addChild(project);
                getJobsTree().addJob(project);
            } catch (Exception ex) {
                // A folder that fails to load is logged and skipped, and the other jobs still
                // load.
                Logger.getLogger(ZoomGuiKernel.class.getName()).log(Level.WARNING, dir.getPath(), ex);
            }
        }
    }

    public List<Project> getJobs() {
        List<Project> list = new ArrayList<Project>();
        for (TreeNode node : jobs.getChildren()) {
            // The cast relies on the jobs node holding only projects, as loadJobs and addJob add
            // nothing else.
            list.add((Project) node);
        }
        return list;
    }

    /**
     * Asks for the reference and read files and the name of a new job, saves it and adds it to the tree.
     */
    public void newJob() {
        FileOpenDialog refDialog = new FileOpenDialog(getBackStage());
        refDialog.setDialogTitle("Reference files");
        File[] refs = refDialog.getFiles();
        // Cancelling or choosing nothing in any of the three prompts returns without creating a
        // job.
        if (refs == null || refs.length == 0) {
            return;
        }
        FileOpenDialog readDialog = new FileOpenDialog(getBackStage());
        readDialog.setDialogTitle("Read files");
        File[] reads = readDialog.getFiles();
        if (reads == null || reads.length == 0) {
            return;
        }
        String name = new InputDialog("Job name").getInput("");
        if (ZoomUtils.isBlank(name)) {
            return;
        }
        try {
            addJob(createJob(name, refs, reads));
        } catch (Exception ex) {
            ZoomUtils.showMessage(ex.getMessage());
        }
    }

    /**
     * Builds a job from its reference and read files, sorting the read files by the suffix settings.
     */
    public static Project createJob(String name, File[] refs, File[] reads) throws Exception {
        Project project = new Project();
        project.setTag(name);
        for (File ref : refs) {
            project.getReferences().add(ref.getCanonicalPath());
        }
        List<String> names = new ArrayList<String>();
        for (File read : reads) {
            names.add(read.getCanonicalPath());
        }
        List<String[]> seqPrb = readPairs("suffix.seqprb");
        List<String[]> forRev = readPairs("suffix.forrev");
        // The accepted suffixes are the suffix.accept entries plus the first side of each seqprb
        // pair, so sequence files with secondary partners are accepted.
        List<String> accepted = new ArrayList<String>(Arrays.asList(SettingsManager.getString("suffix.accept").split(",")));
        for (String[] pair : seqPrb) {
            accepted.add(pair[0]);
        }
        for (String path : names) {
            // The loop skips unaccepted files, secondary files whose sequence file was also
            // chosen, and reverse files whose forward file was also chosen; those last two enter
            // through their partner.
            if (!hasSuffix(path, accepted) || findPartner(path, seqPrb, 1, names) != null
                    || findPartner(path, forRev, 1, names) != null) {
                continue;
            }
            // For example, with a forrev pair _1/_2 and both x_1 and x_2 chosen, x_1 goes to the
            // forward reads and x_2 to the reverse reads at the same index.
            String mate = findPartner(path, forRev, 0, names);
            if (mate != null) {
                addRead(project.getForwardReads(), path, seqPrb, names);
                addRead(project.getReverseReads(), mate, seqPrb, names);
            } else {
                addRead(project.getReads(), path, seqPrb, names);
            }
        }
        // Checking forward reads is enough, since reverse reads are only added together with a
        // forward one.
        if (project.getReads().isEmpty() && project.getForwardReads().isEmpty()) {
            throw new IllegalArgumentException("No accepted read file among the chosen files");
        }
        // Paired mode is on exactly when at least one forward/reverse pair was found.
        project.getParameters().setPaired(!project.getForwardReads().isEmpty());
        return project;
    }

    private static List<String[]> readPairs(String key) {
        List<String[]> pairs = new ArrayList<String[]>();
        // Each comma-separated entry must be "a/b" with two non-blank sides; any other entry is
        // dropped.
        for (String pair : SettingsManager.getString(key).split(",")) {
            String[] parts = pair.split("/");
            if (parts.length == 2 && ZoomUtils.isNotBlank(parts[0]) && ZoomUtils.isNotBlank(parts[1])) {
                pairs.add(parts);
            }
        }
        return pairs;
    }

    private static boolean hasSuffix(String path, List<String> suffixes) {
        for (String suffix : suffixes) {
            if (ZoomUtils.endsWithIgnoreCase(path, suffix.trim())) {
                return true;
            }
        }
        return false;
    }

    // the chosen file that pairs with path: its side of a pair is 'side', the partner the other side
    private static String findPartner(String path, List<String[]> pairs, int side, List<String> names) {
        for (String[] pair : pairs) {
            if (ZoomUtils.endsWithIgnoreCase(path, pair[side])) {
                // The partner is path with the matched suffix swapped for the other side; with
                // pair seq/prb and side 0, "r.seq" gives "r.prb". The suffix match ignores case,
                // but the partner must be among the chosen names exactly.
                String partner = path.substring(0, path.length() - pair[side].length()) + pair[1 - side];
                if (names.contains(partner)) {
                    return partner;
                }
            }
        }
        return null;
    }

    // adds a read file, with its secondary file when it has one; a list keeps secondary files for all or none
    private static void addRead(FileList list, String path, List<String[]> seqPrb, List<String> names) {
        String secondary = findPartner(path, seqPrb, 0, names);
        // This is true only when earlier files of this list already have secondary files.
        boolean nested = list.getEntries() != null && !list.getEntries().isEmpty();
        // The first file decides for the whole list. A secondary file is kept only when the list
        // is empty or already nested, which keeps the indexes of both lists aligned; otherwise the
        // file is added without its secondary.
        if (secondary != null && (list.isEmpty() || nested)) {
            if (list.getEntries() == null) {
                list.addNested(new FileList());
            }
            list.getEntries().add(secondary);
        } else if (nested) {
            // Once the list is nested, a file without a secondary file would break the alignment,
            // so the job is rejected and newJob shows the message.
            throw new IllegalArgumentException("Read files of one kind must all have secondary files or none: " + path);
        }
        list.add(path);
    }

    public void addJob(Project project) throws Exception {
        jobs.addChild(project);
        // save runs after the node joins jobs but before the tree shows it, so an exception from
        // save skips the tree step.
        project.save();
        getJobsTree().addJob(project);
    }

    public QueryList getMapTokenList() {
        return getJobsTree().getMapTokenList();
    }

    @Override
    public synchronized void onProgress(ProgressTracker tracker) {
        // Each report replaces the held tracker; both methods are synchronized, so registerScan
        // joins the scan to the tracker current at that moment.
        progress = tracker;
    }

    // joins the scan of an export to the progress of the dialog that runs it
    public synchronized void registerScan(ProgressScan scan) {
        progress.accept(scan);
    }

    private List<TreeNode> getSelection() {
        List<TreeNode> list = getJobsTree().getSelectedMissions();
        // A null selection becomes an empty list, so the action loops need no null check.
        return list == null ? new ArrayList<TreeNode>() : list;
    }

    public void startMission() {
        for (TreeNode node : getSelection()) {
            // Only projects and task runners are started; other selected nodes are ignored.
            if (node instanceof Project || node instanceof TaskRunner) {
                node.start();
                getJobsTree().rerun(node);
            }
        }
    }

    public void cancelMission() {
        for (TreeNode node : getSelection()) {
            if (node instanceof Project || node instanceof TaskRunner) {
                node.cancel(false);
                getJobsTree().cancel(node);
            }
        }
    }

    public void removeJob() {
        for (TreeNode node : getSelection()) {
            if (!(node instanceof Project)) {
                continue;
            }
            Project project = (Project) node;
            // Each selected job asks separately, and declining skips only that job.
            if (!ZoomUtils.confirmOnStage("Remove the job " + project.getTag() + " and its folder?")) {
                continue;
            }
            // The job is cancelled first, then removed from the result tabs, the tree and its
            // parent node.
            project.cancel(true);
            getResultTabs().removeMapResult(project);
            getJobsTree().removeJob(project);
            project.removeSelf();
        }
    }

    public void showMapResult() {
        getResultTabs().showMapResult(getMapTokenList());
    }

    public void showJobSummary() {
        for (TreeNode node : getSelection()) {
            if (node instanceof Project) {
                try {
                    getResultTabs().showMapSummary((Project) node);
                } catch (Exception ex) {
                    // String.valueOf turns a null message into "null" instead of passing null on.
                    ZoomUtils.showMessage(String.valueOf(ex.getMessage()));
                }
            }
        }
    }

    public void showTokenSummary() {
        try {
            getResultTabs().showTokenListSummary(getMapTokenList());
        } catch (Exception ex) {
            ZoomUtils.showMessage(String.valueOf(ex.getMessage()));
        }
    }

    public void showLicence() {
        new LCSWizardDialog((Frame) getBackStage()).setVisible(true);
    }
}
