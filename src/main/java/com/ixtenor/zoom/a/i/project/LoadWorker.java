/*
 * Finishes a background merge task for a project: if the task was not cancelled, its result list
 * is added as the owning project's children and the project is saved. If the task failed or saving
 * throws, the error is logged.
 */
package com.ixtenor.zoom.a.i.project;

import com.ixtenor.zoom.chunk.MergeTask;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

class LoadWorker extends MergeTask {
    final Project owner;

    LoadWorker(Project project, Project content) {
        super(content);
        owner = project;
    }

    @Override
    protected void done() {
        if (isCancelled()) {
        } else {
            List selectedItems = null;

            try {
                // get() throws if the task itself threw, and returning then skips both adding
                // children and saving.
                selectedItems = this.get();
            } catch (Exception ex) {
                Logger.getLogger(Project.class.getName()).log(Level.SEVERE, null, ex);
                return;
            }

            if (selectedItems == null) {
            } else {
                owner.addChildren(selectedItems);

                try {
                    owner.save();
                } catch (Exception ex) {
                    Logger.getLogger(Project.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
