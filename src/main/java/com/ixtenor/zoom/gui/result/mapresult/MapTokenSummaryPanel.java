/*
 * Shows a token list's map summary as a hit-count label above a read-only table with one row per
 * coordinate. The constructor builds the summary once from the query list and lays out empty
 * widgets. Nothing is displayed until showTokenListMapSummary fills them, and each later call
 * replaces the rows.
 */
package com.ixtenor.zoom.gui.result.mapresult;

import com.ixtenor.zoom.loader.QueryList;
import com.ixtenor.zoom.summary.Coordinate;
import com.ixtenor.zoom.summary.ListGroupSummary;
import com.ixtenor.zoom.summary.SummaryFactory;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * display the map summary of a token list: the number of hits and their
 * count per indel length and number of mismatches
 */
public class MapTokenSummaryPanel extends JPanel {

    public MapTokenSummaryPanel(QueryList queryList) throws IOException {
        this.queryList = queryList;
        summary = SummaryFactory.newGroupSummary(queryList);
        setLayout(new BorderLayout());
        jlCount = new JLabel();
        add(jlCount, BorderLayout.NORTH);
        model = new DefaultTableModel(new Object[] {"Indel length", "Mismatches", "Hits"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Every cell refuses edits, so the table only displays the summary.
                return false;
            }
        };
        add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
    }

    public void showTokenListMapSummary() throws IOException {
        jlCount.setText("Hits: " + summary.count());
        // Clearing first keeps repeated calls from stacking copies of the same rows.
        model.setRowCount(0);
        List<Coordinate> coordinates = summary.getCoordinates();
        for (Coordinate c : coordinates) {
            // The column, row and depth of each coordinate fill the Indel length, Mismatches and
            // Hits columns, in that order.
            model.addRow(new Object[] {c.getColumn(), c.getRow(), c.getDepth()});
        }
    }

    public QueryList getQueryList() {
        return queryList;
    }

    private QueryList queryList;
    private ListGroupSummary summary;
    private JLabel jlCount;
    private DefaultTableModel model;
}
