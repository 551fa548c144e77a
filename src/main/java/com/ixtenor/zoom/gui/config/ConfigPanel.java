package com.ixtenor.zoom.gui.config;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The options: the server list and the user resources, on two tabs.
 * The server list refreshes its reachability while the panel is shown.
 */
public class ConfigPanel extends JPanel {
    private final ServerListPanel jpServerList = new ServerListPanel();
    private final UserResourcePanel jpUserResource = new UserResourcePanel();

    public ConfigPanel() {
        super(new BorderLayout());
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab("Servers", jpServerList);
        tabs.addTab("User resources", jpUserResource);
        add(tabs, BorderLayout.CENTER);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        jpServerList.getTimer().start();
    }

    @Override
    public void removeNotify() {
        jpServerList.getTimer().stop();
        super.removeNotify();
    }

    public ServerListPanel getJpServerList() {
        return jpServerList;
    }

    public UserResourcePanel getJpUserResource() {
        return jpUserResource;
    }
}
