package com.ixtenor.zoom.composite;

import com.ixtenor.zoom.model.TimestampedList;
import com.ixtenor.zoom.progress.TrackerMarker;
import com.ixtenor.zoom.settings.UniqueValueRegistry;
import com.ixtenor.zoom.xml.XmlMarker;
import com.ixtenor.zoom.xml.XmlReader;
import com.ixtenor.zoom.xml.XmlWriter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class TreeNode implements TrackerMarker, XmlMarker
{
  /**
   * Constants
   */
  private static final String[] strings;

  // strings are stored masked and decoded once when the class is loaded
  static
  {
    String[] encoded = { "86<\u0000\u0012%\u00079 \u001B2<", "d\u007FB)", "\u001A\u00110`, b\u000B}[x\u0012Z", "/ \u0015(", "56\u0001(", "5.\u0016", "/.\u001C(", "" };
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
            mask = 65;
            break;
          case 1:
            mask = 79;
            break;
          case 2:
            mask = 113;
            break;
          case 3:
            mask = 77;
            break;
          default:
            mask = 118;
            break;
        }
        chars[i] = (char) (chars[i] ^ mask);
        i++;
      }
      while (i < chars.length);
      decoded[n] = new String(chars).intern();
    }
    strings = decoded;
  }

  /**
   * Globals
   */
  private TreeNode         parent;
  private String           label;

  private String           name;
  private String           tag;
  protected List<TreeNode> children   = new ArrayList<TreeNode>();
  protected TimestampedList attributes = new TimestampedList();

  public static int        instanceCount;
  public static int        counter, checkCount, state;

  /**
   * Constructors
   */
  public TreeNode(String label)
  {
    this(label, null);
  }

  public TreeNode(String label, String name)
  {
    this.label = label;
    // retry with a freshly generated name until the registry accepts it
    while (true)
    {
      String key = getClass().getName();
      if (name == null)
      {
        name =
          label.replaceFirst(strings[2], "").toUpperCase() +
          "" +
          (new SimpleDateFormat(strings[0])).format(Calendar.getInstance().getTime()) +
          "" +
          String.format(strings[1], System.currentTimeMillis()%1000L);
      }
      if (UniqueValueRegistry.addIfAbsent(key, name))
      {
        break;
      }
      name = null;
    }
    setName(name);
  }

  /**
   * Overrides and Implementations
   */
  @Override
  public String toString()
  {
    return getName();
  }

  /**
   * Services
   */

  public void addChild(TreeNode node)
  {
    children.add(node);
    node.setParent(this);
    Logger.getLogger(TreeNode.class.getName()).info(getKey() + strings[7] + node.getKey());
  }

  public void addChildren(List<TreeNode> nodes)
  {
    if (nodes == null)
    {
      return;
    }
    for (TreeNode node : nodes)
    {
      addChild(node);
    }
  }

  public void removeChild(TreeNode node)
  {
    children.remove(node);
  }

  public TreeNode findChild(String name)
  {
    for (TreeNode node : children)
    {
      if ((node.getName()).equals(name))
      {
        return node;
      }
    }
    return null;
  }

  public TreeNode getOrAddChild(String name, String type)
  {
    TreeNode node = findChild(name);
    if (node == null)
    {
      node = NodeFactory.createNode(type);
      node.setName(name);
      addChild(node);
    }
    return node;
  }

  public int start()
  {
    int count = 0;
    for (TreeNode node : children)
    {
      count = count + node.start();
    }
    return count;
  }

  public int cancel(boolean wait)
  {
    int count = 0;
    for (int i=children.size()-1; i>=0; i--)
    {
      TreeNode node = children.get(i);
      count = count + node.cancel(wait);
    }
    return count;
  }

  public boolean removeSelf()
  {
    boolean result = removeChildren();
    if (!result)
    {
      return false;
    }
    if (getParent() != null)
    {
      getParent().removeChild(this);
    }
    return true;
  }

  public boolean removeChildren()
  {
    List<TreeNode> list = new ArrayList<TreeNode>(children);
    for (TreeNode node : list)
    {
      boolean result = node.removeSelf();
      if (!result)
      {
        return false;
      }
    }
    return true;
  }

  public int getPercent()
  {
    if (children.size() <= 0)
    {
      return 0;
    }
    int depth = 0;
    for (TreeNode node : children)
    {
      depth = depth + node.getPercent();
    }
    return (depth/children.size());
  }

  public void readFrom(XmlReader xr, Element setupElement)
  {
    setName(xr.readString(setupElement, strings[6]));
    setTag(xr.readString(setupElement, strings[5]));
    children.clear();
    Element[] elements = xr.findChildElements(setupElement, strings[3]);
    if (elements == null) return;
    for (Element element : elements)
    {
      TreeNode node = NodeFactory.createNode(element.getAttribute(strings[4]));
      node.readFrom(xr, element);
      addChild(node);
    }
  }

  public void writeTo(XmlWriter xw, Element setupElement)
  {
    setupElement.setAttribute(strings[4], getLabel());
    xw.addString(setupElement, strings[6], getName());
    xw.addString(setupElement, strings[5], getTag());
    for (TreeNode node : children)
    {
      Element element = xw.appendElement(setupElement, strings[3]);
      node.writeTo(xw, element);
    }
  }

  // folds the state codes of all children into one state code
  public int summarizeState()
  {
    int unset      = 0;
    int noState    = 0;
    int goodState  = 0;
    int warnState  = 0;
    int errorState = 0;
    for (TreeNode node : children)
    {
      int state = node.summarizeState();
      switch (state)
      {
        case 273678337:
          unset++;
          break;
        case 273678338:
          noState++;
          break;
        case 273678340:
          goodState++;
          break;
        case 273678344:
          warnState++;
          break;
        case 273678352:
          errorState++;
          break;
      }
    }
    int count = unset + noState + goodState + warnState + errorState;
    if (count == 0)
    {
      return 273678337;
    }
    else if (errorState > 0)
    {
      return 273678352;
    }
    else if (unset + noState + warnState + errorState == 0)
    {
      return 273678340;
    }
    else if (unset + noState + errorState == 0)
    {
      return 273678344;
    }
    else if (noState > 0)
    {
      return 273678338;
    }
    if (instanceCount != 0)
    {
      NodeFactory.flag++;
    }
    return 273678337;

  }

  /**
   * Accessors
   */
  public String getKey()
  {
    return name + "" +label + "";
  }

  public TreeNode getParent()
  {
    return parent;
  }

  public void setParent(TreeNode parent)
  {
    this.parent = parent;
  }

  public String getLabel()
  {
    return label;
  }

  public String getName()
  {
    return name;
  }

  private void setName(String name)
  {
    this.name = name;
  }

  public String getTag()
  {
    return tag;
  }

  public void setTag(String tag)
  {
    this.tag = tag;
  }

  public List<TreeNode> getChildren()
  {
    return children;
  }

  public TimestampedList getAttributes()
  {
    return attributes;
  }
}
