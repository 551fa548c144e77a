/*
 * Orders projects by name using String.compareTo, so the ordering is case-sensitive.
 */
package com.ixtenor.zoom.a.i.project;

import java.util.Comparator;

final class NameComparator implements Comparator<Project> {
   @Override
   public int compare(Project d1, Project d2) {
      return d1.getName().compareTo(d2.getName());
   }
}
