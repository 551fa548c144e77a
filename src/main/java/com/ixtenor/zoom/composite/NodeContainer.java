/*
 * Declares a contract, without any implementation, for an object that holds project entries and
 * answers whether a given tree node may be removed, is compatible or is acceptable.
 */
package com.ixtenor.zoom.composite;

import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.a.i.project.ProjectList;

public interface NodeContainer
{
  public boolean canRemove(TreeNode node);

  public boolean isCompatible(TreeNode node);

  public boolean isAcceptable(TreeNode node);

  public void clear();

  public void reset();

  public void removeEntry(Project entry);

  public void addEntry(Project entry);

  public ProjectList iterateEntries();

  public Project findEntry(String name);

}
