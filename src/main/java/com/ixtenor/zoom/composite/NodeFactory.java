package com.ixtenor.zoom.composite;

import com.ixtenor.zoom.a.i.flag.RootNode;
import com.ixtenor.zoom.a.i.counter.JobsNode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.connection.EntryNode;
import com.ixtenor.zoom.connection.GroupNode;
import com.ixtenor.zoom.connection.ItemNode;
import com.ixtenor.zoom.connection.ServerConnection;

public class NodeFactory
{
  /**
   * Constants
   */
  public static String typeRootNode;
  public static String typeJobsNode;
  public static String typeProject;
  public static String typeServerConnection;
  public static String typeGroupNode;
  public static String typeItemNode;
  public static String typeEntryNode;

  public static int flag;

  // type keys are stored masked and decoded once when the class is loaded
  static
  {
    String[] encoded = { "(?u\u0003", "0?x\u0004", "0?x", "(%t", "=\"u\u0002P", "3$\u007F\u001A", "?>n\u0005Y" };
    String[] decoded = new String[encoded.length];
    for (int n = 0; n < encoded.length; n++)
    {
      char[] chars = encoded[n].toCharArray();
      int i = 0;
      if (chars.length > 0)
      do
      {
        int mask;
        switch (i % 5)
        {
          case 0:
            mask = 90;
            break;
          case 1:
            mask = 80;
            break;
          case 2:
            mask = 26;
            break;
          case 3:
            mask = 119;
            break;
          default:
            mask = 32;
            break;
        }
        chars[i] = (char) (chars[i] ^ mask);
        i++;
      }
      while (i < chars.length);
      decoded[n] = new String(chars).intern();
    }
    typeRootNode = decoded[0];
    typeJobsNode = decoded[1];
    typeProject = decoded[2];
    typeServerConnection = decoded[3];
    typeGroupNode = decoded[4];
    typeItemNode = decoded[5];
    typeEntryNode = decoded[6];
  }

  /**
   * Services
   */
  public static TreeNode createNode(String type)
  {
    if (type.equals(NodeFactory.typeRootNode))
    {
      return new RootNode();
    }
    else if (type.equals(NodeFactory.typeJobsNode))
    {
      return new JobsNode();
    }
    else if (type.equals(NodeFactory.typeProject))
    {
      return new Project();
    }
    else if (type.equals(NodeFactory.typeServerConnection))
    {
      return new ServerConnection();
    }
    else if (type.equals(NodeFactory.typeGroupNode))
    {
      return new GroupNode();
    }
    else if (type.equals(NodeFactory.typeItemNode))
    {
      return new ItemNode();
    }
    else if (type.equals(NodeFactory.typeEntryNode))
    {
      return new EntryNode();
    }
    assert(false);
    return null;
  }
}
