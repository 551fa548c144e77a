/*
 * Tree node made with the jobs node type; count is a static int shared class-wide.
 */
package com.ixtenor.zoom.a.i.counter;

import com.ixtenor.zoom.composite.NodeFactory;
import com.ixtenor.zoom.composite.TreeNode;

public class JobsNode extends TreeNode {
  public static int  count;

  public JobsNode() {
    super(NodeFactory.typeJobsNode);
  }

}
