/*
 * Tree node made with the root node type; enabled is a static flag shared class-wide.
 */
package com.ixtenor.zoom.a.i.flag;

import com.ixtenor.zoom.composite.NodeFactory;
import com.ixtenor.zoom.composite.TreeNode;

public class RootNode extends TreeNode {
  public static boolean enabled;

  public RootNode() {
    super(NodeFactory.typeRootNode);
  }

}
