/*
 * Drives the Options dialog, its server list and its user resource panel the way a person would,
 * with Swing timers that find showing windows and work their fields and buttons. The dialog writes
 * settings.xml and servers.txt in the working directory and changes SettingsManager and
 * EntryCache. So each test runs between keepFiles, which records all of these, and restoreFiles,
 * which puts them back. Values read on the event thread or in a timer go into seen and are
 * asserted after the dialog closes. find locates components by exact class and position.
 */
package com.ixtenor.zoom.gui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtenor.zoom.client.ClientKey;
import com.ixtenor.zoom.gui.MiscHandler;
import com.ixtenor.zoom.net.EntryCache;
import com.ixtenor.zoom.net.EntryList;
import com.ixtenor.zoom.settings.SettingsManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Options dialog and its user resource lists (needs a display: xvfb-run). */
public class OptionsTest {
    /**
     * Each file's bytes before the test, or null where the file was absent.
     */
    private final Map<File, byte[]> kept = new LinkedHashMap<File, byte[]>();
    /**
     * Values recorded by timers and event-thread code, asserted once the test thread resumes.
     */
    private final List<Object> seen = new ArrayList<Object>();
    /**
     * Setting values from before the test, restored in the same key order.
     */
    private final Map<String, String> settings = new LinkedHashMap<String, String>();
    private EntryList entries;

    // the dialog saves the settings and the server list in the working directory: keep what was there
    @Before
    public void keepFiles() throws Exception {
        for (String name : new String[] {"settings.xml", "servers.txt"}) {
            File file = new File(System.getProperty("user.dir"), name);
            kept.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
        }
        for (String key : new String[] {"data.path", "chunk.reads", "suffix.accept", "suffix.prohibit", "suffix.seqprb", "suffix.forrev"}) {
            settings.put(key, SettingsManager.getString(key));
        }
        entries = EntryCache.copyEntries();
    }

    @After
    public void restoreFiles() throws Exception {
        for (Map.Entry<File, byte[]> entry : kept.entrySet()) {
            if (entry.getValue() == null) {
                // A file that did not exist before the test is deleted rather than left behind.
                entry.getKey().delete();
            } else {
                Files.write(entry.getKey().toPath(), entry.getValue());
            }
        }
        for (Map.Entry<String, String> entry : settings.entrySet()) {
            SettingsManager.setProperty(entry.getKey(), entry.getValue());
        }
        // The server list goes back to the copy taken in keepFiles.
        EntryCache.setEntries(entries);
    }

    @Test
    public void optionsSaveTheServersAndUserResourcesForTheNextStart() throws Exception {
        // answering stays open, so the listed server accepts connections; gone is opened only to
        // obtain a free port and is closed at once, so nothing listens on silentPort.
        ServerSocket answering = new ServerSocket(0);
        ServerSocket gone = new ServerSocket(0);
        final int silentPort = gone.getLocalPort();
        gone.close();
        EntryCache.setEntries(new EntryList(new ClientKey("localhost", answering.getLocalPort())));
        SettingsManager.setProperty("data.path", "jobs");
        // works the dialog as a person would: changes the data folder, adds a server, closes it
        final Timer person = new Timer(300, null);
        // The timer stops itself before acting, so the dialog is worked once. It sets the data
        // folder, enters localhost and the silent port, and clicks the server panel's first
        // button. Then it records column 0 of every server row and closes the window.
        person.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                ConfigPanel panel = window.isShowing() ? find(window, ConfigPanel.class, 0) : null;
                if (panel != null) {
                    person.stop();
                    ServerListPanel servers = panel.getJpServerList();
                    find(panel.getJpUserResource(), JTextField.class, 0).setText("jobs-elsewhere");
                    find(servers, JTextField.class, 0).setText("localhost");
                    find(servers, JTextField.class, 1).setText(String.valueOf(silentPort));
                    find(servers, JButton.class, 0).doClick();
                    JTable table = find(servers, JTable.class, 0);
                    for (int row = 0; row < table.getRowCount(); row++) {
                        seen.add(table.getValueAt(row, 0));
                    }
                    window.dispose();
                }
            }
        });
        person.start();
        // The timer works the dialog while options runs on the event thread; the assertions below
        // rely on it having closed the dialog.
        SwingUtilities.invokeAndWait(() -> new MiscHandler(null).options());
        answering.close();
        // the settings file is written and closed
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().endsWith("settings.xml"));
        }

        // Column 0 reads true for the first row, the listening server, and false for the added
        // row, whose port has no listener.
        assertEquals("[true, false]", seen.toString());
        Properties saved = new Properties();
        // settings.xml is read as a Properties XML file, and the new data folder must be in it.
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.dir"), "settings.xml"))) {
            saved.loadFromXML(in);
        }
        assertEquals("jobs-elsewhere", saved.getProperty("data.path"));
        // servers.txt must hold both servers as host:port.
        String servers = new String(Files.readAllBytes(new File(System.getProperty("user.dir"), "servers.txt").toPath()));
        assertTrue(servers, servers.contains("localhost:" + answering.getLocalPort()));
        assertTrue(servers, servers.contains("localhost:" + silentPort));
    }

    @Test
    public void aServerThatDoesNotAnswerLeavesTheWindowFree() throws Exception {
        // a server whose one-place queue is taken: a probe of it waits for its whole timeout
        ServerSocket busy = new ServerSocket(0, 1);
        // Sockets are opened with a 200 ms connect timeout until one fails, and the failure ends
        // the loop with the queue full.
        List<Socket> queued = new ArrayList<Socket>();
        try {
            while (true) {
                Socket socket = new Socket();
                queued.add(socket);
                socket.connect(new InetSocketAddress("localhost", busy.getLocalPort()), 200);
            }
        } catch (IOException full) {
        }
        EntryCache.setEntries(new EntryList(new ClientKey("localhost", busy.getLocalPort())));
        SwingUtilities.invokeAndWait(() -> {
            ServerListPanel panel = new ServerListPanel();
            panel.setServerList();
            long start = System.currentTimeMillis();
            // doClick(0) presses without the usual hold; clicking the third button must return
            // within 250 ms, so probing the busy server does not keep the event thread waiting.
            find(panel, JButton.class, 2).doClick(0);
            seen.add(System.currentTimeMillis() - start < 250);
        });
        busy.close();
        assertEquals("[true]", seen.toString());
    }

    @Test
    public void manualOpensTheShippedFileOrNamesIt() throws Exception {
        // README.md must be present in the working directory.
        assertTrue(new File(System.getProperty("user.dir"), "README.md").isFile());
        // where the desktop can't open it, the message names it
        final Timer person = new Timer(300, null);
        person.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    person.stop();
                    javax.swing.JOptionPane pane = find(window, javax.swing.JOptionPane.class, 0);
                    // Records the dialog's message, or null if it holds no option pane.
                    seen.add(pane == null ? null : pane.getMessage());
                    window.dispose();
                }
            }
        });
        person.start();
        SwingUtilities.invokeAndWait(() -> new MiscHandler(null).manual());
        person.stop();
        // Where the desktop opens the file, no dialog shows and seen stays empty, so nothing more
        // is checked.
        if (!seen.isEmpty()) {
            assertTrue(String.valueOf(seen.get(0)), String.valueOf(seen.get(0)).contains("README.md"));
        }
    }

    @Test
    public void suffixListsAndPairsAreCleanedWhenLoadedAndSaved() throws Exception {
        // The accept list mixes "*" and "**" prefixes, an empty item and a trailing space; among
        // the pairs, "bad" has no slash, ".seq/" has an empty half and "a/b/c" has three parts.
        SettingsManager.setProperty("suffix.accept", "*.fastq, **.fq,,.fa ");
        SettingsManager.setProperty("suffix.seqprb", "*.csfasta/.qual,bad,.seq/,a/b/c,.seq/*.prb");
        SettingsManager.setProperty("suffix.forrev", "_1.fastq/_2.fastq");
        SwingUtilities.invokeAndWait(() -> {
            UserResourcePanel panel = new UserResourcePanel();
            panel.setResource();
            JComboBox accept = find(panel, JComboBox.class, 0);
            // Four items: the three accept suffixes, each shown with one "*" ("**.fq" becomes
            // "*.fq"), and one more.
            assertEquals(4, accept.getItemCount());
            assertEquals("*.fq", accept.getItemAt(1));
            panel.getResource();
        });
        assertEquals(".fastq,.fq,.fa", SettingsManager.getString("suffix.accept"));
        assertEquals(".csfasta/.qual,.seq/.prb", SettingsManager.getString("suffix.seqprb"));
        assertEquals("_1.fastq/_2.fastq", SettingsManager.getString("suffix.forrev"));
    }

    @Test
    public void aPairIsAddedThroughTheAddItem() throws Exception {
        SettingsManager.setProperty("suffix.seqprb", ".csfasta/.qual");
        // answers the input dialog that the add item opens
        final Timer person = new Timer(300, null);
        person.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                // A dialog counts as the input dialog only if it has at least two text fields; the
                // timer fills them with "**.seq" and ".prb" and clicks its first button.
                if (window instanceof JDialog && window.isShowing() && find(window, JTextField.class, 1) != null) {
                    person.stop();
                    find(window, JTextField.class, 0).setText("**.seq");
                    find(window, JTextField.class, 1).setText(".prb");
                    find(window, JButton.class, 0).doClick();
                }
            }
        });
        person.start();
        SwingUtilities.invokeAndWait(() -> {
            UserResourcePanel panel = new UserResourcePanel();
            panel.setResource();
            JComboBox seq = find(panel, JComboBox.class, 1);
            // Selecting the last item of the seq box opens the input dialog that the timer
            // answers; the new pair then shows with a single "*" in both boxes.
            seq.setSelectedIndex(seq.getItemCount() - 1);
            assertEquals("*.seq", seq.getSelectedItem());
            assertEquals("*.prb", find(panel, JComboBox.class, 2).getSelectedItem());
            panel.getResource();
        });
        // The saved list holds the new pair as ".seq/.prb", after the existing one.
        assertEquals(".csfasta/.qual,.seq/.prb", SettingsManager.getString("suffix.seqprb"));
    }

    // the index-th component of exactly this class (so no scroll bar buttons), depth first
    static <T> T find(Component root, Class<T> type, int index) {
        List<Component> found = new ArrayList<Component>();
        collect(root, type, found);
        // Returns null when fewer than index plus one components match.
        return index < found.size() ? type.cast(found.get(index)) : null;
    }

    private static void collect(Component c, Class<?> type, List<Component> found) {
        // The exact class comparison leaves out subclasses, and the root itself is checked before
        // its children.
        if (c.getClass() == type) {
            found.add(c);
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, found);
            }
        }
    }
}
