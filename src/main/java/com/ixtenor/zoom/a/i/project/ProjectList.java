/*
 * A list of projects that can be built from tree nodes filtered by state flags and sorted by name.
 * It can also be shown as a semicolon-joined tag string and checked for matching reference lists.
 */
package com.ixtenor.zoom.a.i.project;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.core.files.FileList;
import com.ixtenor.zoom.model.ZoomUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;

public class ProjectList extends ArrayList<Project> {

   @Override
   public String toString() {
      boolean savedFlag = Project.abortRequested;
      String result = "";
      String sep = "";

      for(Project prj : this) {
         result = result + sep + prj.getTag();
         if(savedFlag) {
            return ";";
         }

         // sep starts empty, so the first tag has no leading separator; for example, tags A and B
         // give "A;B".
         sep = ";";
         if(savedFlag) {
            break;
         }
      }

      return result;
   }

   public static ProjectList selectSorted(List<TreeNode> list, int states) {
      boolean savedFlag = Project.abortRequested;
      if(ZoomUtils.isEmpty(list)) {
         // When ZoomUtils.isEmpty reports the input empty, the caller gets null rather than an
         // empty ProjectList.
         return null;
      } else {
         PriorityQueue<Project> queue = new PriorityQueue<>(1, new NameComparator());
          for (TreeNode node : list) {
              int flags = node.summarizeState();
              // A node passes only if every state bit it reports lies within the states mask:
              // flags 0b0101 pass states 0b0111, but 0b1001 fails.
              if (node instanceof Project && (flags & states) == flags) {
                  queue.offer((Project) node);
              }
              if (savedFlag) {
                  break;
              }
          }

         ProjectList pl = new ProjectList();

         do {
            Project project = queue.poll();
            if(project == null) {
               if(!savedFlag) {
                  return pl;
               }
            } else {
               pl.add(project);
            }
         } while(!savedFlag);

         return pl;
      }
   }

   public boolean allSameSettings() {
      boolean savedFlag = Project.abortRequested;
      FileList fileList = null;

      for(Project project : this) {
         // Each project's reference list is compared with the previous project's list, so an empty
         // ProjectList returns true.
         if(fileList != null && !fileList.equals(project.getReferences())) {
            return false;
         }

         fileList = project.getReferences();
         if(savedFlag) {
            break;
         }
      }

      return true;
   }
}
