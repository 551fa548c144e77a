package com.ixtenor.zoom.gui.common;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ProgressCellRenderer
    extends JProgressBar implements TableCellRenderer {
 /**
  * Creates a progress cell renderer with base bounds
  */
  public ProgressCellRenderer() {
    super(JProgressBar.HORIZONTAL);
    setBorderPainted(false);   // set border;
  }
 /**
  * Creates a progress cell renderer with the following bounds
  * @param min set minimum bound
  * @param max set maximum bound
  */
  public ProgressCellRenderer(int min, int max) {
    super(JProgressBar.HORIZONTAL, min, max);
    setBorderPainted(false);   // set border

  }

  /**
   * Customized method from the side of a progress cell renderer
   * @param table takes a JTable
   * @param value specifies the value
   * @param isSelected specifies if selected
   * @param hasFocus specifies if focused
   * @param row pasess the row
   * @param column passes the column
   * @return Component - returns the instance of this component without storing
   * a reference or discarding
   * 
   */
  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected, boolean hasFocus,
                                                 int row, int column) {

    int progress = 0;
    if (value instanceof Number) {
      progress = ( (Number) value).intValue();
    }
    else {

      String str = "";
      if (value instanceof String) {
        str += ( (String) value).toString();
      }
      else {
        str += value.toString();
      }
      try {
        progress = Integer.valueOf(str).intValue();
      }
      catch (NumberFormatException e) {
      }
    }
    setForeground(Color.BLUE);
    setValue(progress);
    return this;
  }
}
