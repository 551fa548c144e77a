package com.ixtenor.zoom.gui.result.mapresult;

import com.ixtenor.zoom.model.CodedException;
import com.ixtenor.zoom.model.Span;
import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.loader.QueryList;
import com.ixtenor.zoom.loader.QueryTerm;
import com.ixtenor.zoom.summary.ChannelSummary;
import com.ixtenor.zoom.summary.DeviceSummary;
import com.ixtenor.zoom.summary.SummaryFactory;

import java.awt.BorderLayout;
import java.io.IOException;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

/**
 * display map job summary stat
 */
public class JobMapSummaryPanel extends JPanel {

    public JobMapSummaryPanel(Project project) {
        initComponents();
        this.project = project;
        summary = SummaryFactory.getSummary(project);

    }

    public void showJobMapSummary() throws CodedException, IOException, InterruptedException {
        int totalCount = summary.count();
        int matchCount = summary.getRecordCount();
        long totalLength = 0L;
        JTextArea  jta = new JTextArea();
        JScrollPane jsp = new JScrollPane(jta);
        jta.setEditable(false);
        tabs.addTab(strings[7],jsp);
        jta.append(strings[1] + totalCount + strings[6]);
        jta.append("\n");
        jta.append(strings[4]+matchCount+strings[3]);
        Span[] records = summary.getRecords();
        for (int i = 0; i < matchCount; i++) {
            Span record = records[i];
            totalLength +=record.length();
            if (MapResultPanel.forceRefresh) {
                break;
            }
        }
        jta.append(strings[1]+totalLength+strings[0]);
        
        List<ChannelSummary> channels = summary.getChannels();
        for (ChannelSummary chn : channels) {
            chn.getCount();
            QueryTerm queryTerm = chn.getSource();
            QueryList queryList = new QueryList(queryTerm);
            if (queryTerm.getKind() == Mode.UNIQUE) {
                MapTokenSummaryPanel mapSummary = new MapTokenSummaryPanel(queryList);
                mapSummary.showTokenListMapSummary();
                tabs.addTab(strings[2], mapSummary);
            }
            if (queryTerm.getKind() == Mode.ALL) {
                MapTokenSummaryPanel mapSummary = new MapTokenSummaryPanel(queryList);
                mapSummary.showTokenListMapSummary();
                tabs.addTab(strings[5], mapSummary);
            }
            if (MapResultPanel.forceRefresh) {
                break;
            }
        }

    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        tabs = new JTabbedPane();

        setName(strings[10]); // NOI18N
        setLayout(new BorderLayout());

        tabs.setName(strings[8]); // NOI18N
        add(tabs, strings[9]);
    }

    private JTabbedPane tabs;
    private DeviceSummary summary;
    private Project project;

    public Project getProject() {
        return project;
    }

    private static final String[] strings;

    static {
        String[] encoded = {"", "", "\\\u0012\u001dfFL", "\u0003", "", "H\u0010\u0018", "", "C36", "", "J9:Cv{", ""};
        strings = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            strings[i] = decode(encoded[i]);
        }
    }

    // XOR each character with a key cycling over five values
    private static String decode(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 9;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 19;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }
        return new String(c).intern();
    }
}
