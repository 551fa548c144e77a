package com.ixtenor.zoom.a.i.counter;

import com.ixtenor.zoom.composite.NodeFactory;
import com.ixtenor.zoom.composite.TreeNode;

public class CountOption extends TreeNode {
  public static int  count;

  public CountOption() {
    super(NodeFactory.typeCountOption);
  }

}
