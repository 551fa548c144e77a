package com.ixtenor.zoom.a.i.flag;

import com.ixtenor.zoom.composite.NodeFactory;
import com.ixtenor.zoom.composite.TreeNode;

public class FlagOption extends TreeNode {
  public static boolean enabled;

  public FlagOption() {
    super(NodeFactory.typeFlagOption);
  }

}
