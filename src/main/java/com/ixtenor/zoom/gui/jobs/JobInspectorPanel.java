package com.ixtenor.zoom.gui.jobs;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.a.i.counter.JobsNode;
import com.ixtenor.zoom.a.i.flag.RootNode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.a.i.task.TaskRunner;
import com.ixtenor.zoom.a.i.task.TimedTask;
import com.ixtenor.zoom.connection.AbstractConnection;
import com.ixtenor.zoom.gui.ZoomGuiKernel;
import com.ixtenor.zoom.gui.common.ProgressCellRenderer;
import com.ixtenor.zoom.gui.inspector.TaskPanel;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;

public class JobInspectorPanel extends javax.swing.JPanel implements JobsTreeListener {

    /** Creates new form JobInspectorPanel */
    public JobInspectorPanel() {
        initComponents();
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                super.mouseClicked(evt);
                if (evt.getClickCount() == 2) {
                    int row = table.getSelectedRow();
                    if (currentJob != null && currentJob instanceof Project && row >= 0) {
                        TaskRunner runner = (TaskRunner) currentJob.getChildren().get(row);
                        TaskPanel taskPanel = new TaskPanel();
                        taskPanel.setTask(runner);
                        JOptionPane.showOptionDialog(ZoomGuiKernel.getBackStage(), taskPanel, title, JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, null, null);
                    }
                }
            }
        });
    }

    private String timeToString(long millis) {
        long totalSeconds = millis / 1000;
        int second = (int) totalSeconds % 60;
        long totalMinutes = totalSeconds / 60;
        int minute = (int) totalMinutes % 60;
        int hour = (int) totalMinutes / 60;
        StringBuffer timeString = new StringBuffer();
        DecimalFormat format = new DecimalFormat(strings[0]);
        timeString.append(format.format(hour));
        timeString.append(strings[32]);
        timeString.append(format.format(minute));
        timeString.append(strings[32]);
        timeString.append(format.format(second));
        return new String(timeString);
    }

    public void refresh(TreeNode node) {
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        int rows = model.getRowCount();
        if (node == null) {
            infoArea.setText(strings[2]);
            actionButton.setEnabled(false);
            for (int i = rows; i > 0; i--) {
                model.removeRow(i - 1);
            }
        } else {
            DefaultTableColumnModel cm = (DefaultTableColumnModel) table.getColumnModel();
            cm.getColumn(table.convertColumnIndexToView(0)).setHeaderValue(strings[7]);
            cm.getColumn(table.convertColumnIndexToView(1)).setHeaderValue(strings[4]);
            table.getTableHeader().repaint();
            String info = strings[9] + node.getLabel();
            String type = strings[8];

            if (node instanceof RootNode) {
                type = strings[12];
            } else if (node instanceof JobsNode) {
                type = strings[6];
            } else if (node instanceof Project) {
                type = strings[3];
            }

            info += strings[5] + type + strings[10] + node.getChildren().size();
            info += strings[1] + node.getPercent() + "";
            infoArea.setText(info);


            TreeNode n;
            if (node instanceof Project) {
                int size = node.getChildren().size();
                for (int i = rows; i < size; i++) {
                    model.addRow(new Object[]{"", new Integer(0), ""});
                }
                for (int i = rows - 1; i >= size; i--) {
                    model.removeRow(i);
                }
                for (int i = 0; i < size; i++) {
                    n = node.getChildren().get(i);
                    if (n instanceof AbstractConnection) {
                        model.setValueAt(n.getName() + strings[11] + ((AbstractConnection) n).getEndpoint(), i, 0);
                        model.setValueAt(((TaskRunner) n).getFirstProgress(), i, 1);
                        if (n.summarizeState() == 273678340) {
                            // total time is the sum of the elapsed times of all children
                            long totalTime = 0;
                            Iterator itr = n.getChildren().iterator();
                            TimedTask child;
                            while (itr.hasNext()) {
                                child = (TimedTask) itr.next();
                                totalTime += child.getElapsed();
                            }
                            model.setValueAt(timeToString(totalTime), i, 2);
                        } else {
                            model.setValueAt("", i, 2);
                        }
                    }
                }
            } else if (node instanceof TaskRunner) {
                int size = node.getChildren().size();
                for (int i = rows; i < size; i++) {
                    model.addRow(new Object[]{"", new Integer(0), ""});
                }
                for (int i = rows - 1; i >= size; i--) {
                    model.removeRow(i);
                }
                for (int i = 0; i < size; i++) {
                    n = node.getChildren().get(i);
                    if (n instanceof TimedTask) {
                        TimedTask task = (TimedTask) n;
                        model.setValueAt(n.getTag(), i, 0);
                        model.setValueAt(task.getPercent(), i, 1);
                        if (task.isComplete()) {
                            model.setValueAt(timeToString(task.getElapsed()), i, 2);
                        } else {
                            model.setValueAt("", i, 2);
                        }
                    }
                }
            } else {
                model.setRowCount(0);
            }
            currentJob = node;
            if (node instanceof Project) {
                actionButton.setEnabled(true);
            } else {
                actionButton.setEnabled(false);
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        progressRenderer = new com.ixtenor.zoom.gui.common.ProgressCellRenderer();
        textScroll = new javax.swing.JScrollPane();
        infoArea = new javax.swing.JTextArea();
        bottomPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        actionButton = new javax.swing.JButton();
        tableScroll = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();

        progressRenderer.setName(strings[29]);

        setName(strings[23]);
        setLayout(new java.awt.BorderLayout());

        textScroll.setName(strings[21]);

        infoArea.setEditable(false);
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(com.ixtenor.zoom.gui.ZoomGuiApp.class).getContext().getResourceMap(JobInspectorPanel.class);
        infoArea.setFont(resourceMap.getFont(strings[31]));
        infoArea.setRows(3);
        infoArea.setName(strings[22]);
        textScroll.setViewportView(infoArea);

        add(textScroll, strings[28]);

        bottomPanel.setName(strings[25]);
        bottomPanel.setLayout(new java.awt.BorderLayout());

        buttonPanel.setName(strings[13]);
        buttonPanel.setLayout(new java.awt.BorderLayout());

        actionButton.setText(resourceMap.getString(strings[18]));
        actionButton.setName(strings[26]);
        actionButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                actionButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(actionButton, strings[17]);

        bottomPanel.add(buttonPanel, strings[20]);

        tableScroll.setName(strings[16]);

        table.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                strings[7], strings[4], strings[14]
            }
        ) {
            Class[] columnClasses = new Class[] {
                java.lang.String.class, java.lang.Integer.class, java.lang.String.class
            };
            boolean[] cellEditable = new boolean[] {
                false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return columnClasses[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return cellEditable[columnIndex];
            }
        });
        table.setName(strings[24]);
        tableScroll.setViewportView(table);
        table.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString(strings[19]));
        table.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString(strings[27]));
        table.getColumnModel().getColumn(1).setCellRenderer(progressRenderer);
        table.getColumnModel().getColumn(2).setHeaderValue(resourceMap.getString(strings[15]));
        table.getColumnModel().getColumn(2).setCellRenderer(new DefaultTableCellRenderer() {
            public void setValue(Object value) {
                setHorizontalAlignment(javax.swing.JLabel.CENTER);
                super.setValue(value);
            }
        });

        bottomPanel.add(tableScroll, strings[30]);

        add(bottomPanel, strings[30]);
    }

    private void actionButtonActionPerformed(ActionEvent e) {
        if (currentJob instanceof Project) {
            JobPropertyPanel panel = new JobPropertyPanel();
            try {
                panel.showJobProperties((Project) currentJob);
            } catch (IOException ex) {
                Logger.getLogger(JobInspectorPanel.class.getName()).log(Level.SEVERE, null, ex);
            } catch (InterruptedException ex) {
                Logger.getLogger(JobInspectorPanel.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    private javax.swing.JButton actionButton;
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JScrollPane tableScroll;
    private javax.swing.JScrollPane textScroll;
    private javax.swing.JTable table;
    private javax.swing.JTextArea infoArea;
    private ProgressCellRenderer progressRenderer;
    private TreeNode currentJob;
    private static final String[] strings;

    private static final int[] STRINGS_KEY = {56, 31, 115, 14, 14};

    private static final int[] TITLE_KEY = {113, 6, 75, 111, 8};

    /** XORs every character with a five-value rolling key. */
    private static String decode(String s, int[] key) {
        char[] chars = s.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            chars[n] = (char) (chars[n] ^ key[n % 5]);
        }
        return new String(chars).intern();
    }

    static {
        String[] strings1 = {"\u0008/", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "}~\u0000z", "Y|\u0007gaV]\u0006zzWq]zk@k", "", "kp\u0006zf", "", "", "", "", "", "", "", "vp\u0001zf", "", "{z\u001dzkJ", "", "\u0002"};
        strings = new String[strings1.length];
        for (int n = 0; n < strings1.length; n++) {
            strings[n] = decode(strings1[n], STRINGS_KEY);
        }
    }
    private static final String title;

    static {
        title = decode("", TITLE_KEY);
    }
}
