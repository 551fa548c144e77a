/*
 * Renders a table cell as a warning-style icon, showing the correct state when the cell value
 * reads as true and the error state otherwise, with no message text.
 */
package com.ixtenor.zoom.gui.common;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BooleanCellRenderer extends WarningIcon implements TableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Strings go through Boolean.valueOf, which gives true only for "true" in any letter case,
        // so a value such as "yes" or "1" shows the error state.
        boolean bool = value instanceof Boolean ? (Boolean)value : Boolean.valueOf(value instanceof String ? (String)value : value.toString());
        if (bool) {
            setCorrectMessage(null);
        } else {
            setErrorMessage(null);
        }
        return this;
    }
}
