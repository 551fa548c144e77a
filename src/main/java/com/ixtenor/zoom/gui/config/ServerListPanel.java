package com.ixtenor.zoom.gui.config;

import com.ixtenor.zoom.net.EntryCache;
import com.ixtenor.zoom.net.EntryList;
import com.ixtenor.zoom.runtime.SystemConfig;
import com.ixtenor.zoom.client.ClientKey;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.gui.ZoomGuiApp;
import com.ixtenor.zoom.gui.common.BooleanCellRenderer;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class ServerListPanel extends JPanel {

	private BooleanCellRenderer cellRenderer;
	private JButton addButton;
	private JLabel addressLabel;
	private JTextField addressField;
	private JScrollPane scrollPane;
	private JTable serverTable;
	private Timer timer;
	private JButton removeButton;
	private JLabel portLabel;
	private JButton refreshButton;
	private JPanel inputPanel;
	private DefaultTableModel tableModel;
	private JTextField portField;

	private static final String[] STRINGS;

	static {
		// Resource keys and component names are stored XOR-encoded and decoded once at class load.
		String[] encoded = new String[] {
			"ATV\u0001}SC~\u0012zE\\\u001c\u0007}XD", "", "cU\\\u0007}R", "", "", "", "", "s_G\u0007p", "", "", "", "",
			"RU_\u001cnErG\u0007lO^\u001c\u0007}XD", "", "", "RUT\u0001}SXp\u0006lT_\\]lEHF", "", "P_@\u0007TARW\u001f6TUJ\u0007", "", "", "", "ATV1mTD]\u001d6TUJ\u0007", ""
		};
		STRINGS = new String[encoded.length];
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int key;
				switch (pos % 5) {
					case 0:
						key = 32;
						break;
					case 1:
						key = 48;
						break;
					case 2:
						key = 50;
						break;
					case 3:
						key = 115;
						break;
					default:
						key = 24;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ key);
			}
			STRINGS[n] = new String(chars).intern();
		}
	}

	public ServerListPanel() {
		super();
		initComponents();
		serverTable.setTableHeader(null);
		tableModel = (DefaultTableModel)serverTable.getModel();
		tableModel.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				updateButtons();
			}
		});
		serverTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateButtons();
			}
		});
		updateButtons();
		
		
	}
	

	private void updateButtons() {
		
		addButton.setEnabled(tableModel.getRowCount() < SystemConfig.getRevision());
		removeButton.setEnabled(serverTable.getSelectedRowCount() > 0);
		
	}
	
	
	@SuppressWarnings("unchecked")
	private void addServerAddress(ClientKey address) {
		tableModel.addRow(new Object[] {address.isReachable(), address});
		
	}
	
	private void initComponents() {
		cellRenderer = new BooleanCellRenderer();
		inputPanel = new JPanel();
		addressLabel = new JLabel();
		addressField = new JTextField();
		portLabel = new JLabel();
		portField = new JTextField();
		addButton = new JButton();
		scrollPane = new JScrollPane();
		serverTable = new JTable();
		removeButton = new JButton();
		refreshButton = new JButton();

		cellRenderer.setName(STRINGS[11]); // NOI18N

		setName(STRINGS[13]); // NOI18N
		setLayout(new java.awt.BorderLayout());

		scrollPane.setName(STRINGS[16]); // NOI18N

		serverTable.setModel(new DefaultTableModel(
			new Object[][] {
					{new Boolean(true), null}
				},
			new String[] {
				"", ""
			}
		) {
			Class[] columnClasses = new Class[] {Boolean.class, Object.class};
			boolean[] editableColumns = new boolean[] {false, false};
			@SuppressWarnings("unchecked")
			public Class getColumnClass(int columnIndex) {
				return columnClasses[columnIndex];
			}
			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return editableColumns[columnIndex];
			}
		});
		serverTable.setName(STRINGS[6]); // NOI18N
		serverTable.getTableHeader().setReorderingAllowed(false);
		scrollPane.setViewportView(serverTable);

		org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(ZoomGuiApp.class).getContext().getResourceMap(ServerListPanel.class);
		serverTable.getColumnModel().getColumn(0).setMaxWidth(18);
		serverTable.getColumnModel().getColumn(0).setHeaderValue(resourceMap.getString(STRINGS[22])); // NOI18N
		serverTable.getColumnModel().getColumn(0).setCellRenderer(cellRenderer);
		serverTable.getColumnModel().getColumn(1).setResizable(false);
		serverTable.getColumnModel().getColumn(1).setHeaderValue(resourceMap.getString(STRINGS[18])); // NOI18N

		add(scrollPane, STRINGS[2]);

		inputPanel.setName(STRINGS[19]); // NOI18N

		addressLabel.setText(resourceMap.getString(STRINGS[0])); // NOI18N
		addressLabel.setName(STRINGS[8]); // NOI18N
		inputPanel.add(addressLabel);

		addressField.setColumns(12);
		addressField.setText(resourceMap.getString(STRINGS[1])); // NOI18N
		addressField.setName(STRINGS[3]); // NOI18N
		inputPanel.add(addressField);

		portLabel.setText(resourceMap.getString(STRINGS[17])); // NOI18N
		portLabel.setName(STRINGS[20]); // NOI18N
		inputPanel.add(portLabel);

		portField.setColumns(5);
		portField.setText(resourceMap.getString(STRINGS[14])); // NOI18N
		portField.setName(STRINGS[5]); // NOI18N
		inputPanel.add(portField);

		addButton.setText(resourceMap.getString(STRINGS[21])); // NOI18N
		addButton.setName(STRINGS[10]); // NOI18N
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbtnAddActionPerformed(evt);
			}
		});
		inputPanel.add(addButton);

		removeButton.setText(resourceMap.getString(STRINGS[12])); // NOI18N
		removeButton.setName(STRINGS[4]); // NOI18N
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbtnRemoveActionPerformed(evt);
			}
		});
		inputPanel.add(removeButton);

		refreshButton.setText(resourceMap.getString(STRINGS[15])); // NOI18N
		refreshButton.setName(STRINGS[9]); // NOI18N
		refreshButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbtnRefreshActionPerformed(evt);
			}
		});
		inputPanel.add(refreshButton);

		add(inputPanel, STRINGS[7]);

	}

	private void jbtnAddActionPerformed(ActionEvent e) {
		
		try {
			ClientKey address = new ClientKey(addressField.getText().trim(), Integer.parseInt(portField.getText()));
			addServerAddress(address);
			saveServers();	
		} catch(Exception ex) {
			// not a valid address
			ZoomUtils.showMessageDialog(this, ex.getMessage());
		}
		
	}

	private void jbtnRemoveActionPerformed(ActionEvent e) {
		
		int[] rows = serverTable.getSelectedRows();
		for (int i=rows.length-1; i >= 0; --i) {
			tableModel.removeRow(rows[i]);
		}
		saveServers();
				
	}
	
	private void jbtnRefreshActionPerformed(ActionEvent e) {
		
		refreshServers();
		
	}
	
	private void saveServers() {
		
		getServerList();
		EntryCache.save();
		
	}
	
	public void setServerList() {
		
		while (tableModel.getRowCount() > 0) {
			tableModel.removeRow(0);
		}
		
		EntryList savedEntries = EntryCache.copyEntries();
		if (savedEntries != null) {
			for (Object entry : savedEntries) {
				addServerAddress((ClientKey)entry);
			}	
		}
		
	}
	
	public void getServerList() {
	
		EntryList entryList = new EntryList();
		for (int i=0; i<tableModel.getRowCount(); ++i) {
			entryList.add((ClientKey)tableModel.getValueAt(i, 1));
		}
		EntryCache.setEntries(entryList);
		
	}

	public Timer getTimer() {
		if (timer == null) {
			timer = new Timer(5000, new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					refreshServers();
				}
			});

		}
		return timer;
	}

	private void refreshServers() {
		
		// the probes wait for unreachable servers, so they run off the event thread; each answer goes to its row
		for (int i=0; i<tableModel.getRowCount(); ++i) {
			ClientKey address = (ClientKey)tableModel.getValueAt(i, 1);
			new Thread(() -> {
				boolean reachable = address.isReachable();
				SwingUtilities.invokeLater(() -> {
					for (int row=0; row<tableModel.getRowCount(); ++row) {
						if (tableModel.getValueAt(row, 1) == address) tableModel.setValueAt(reachable, row, 0);
					}
				});
			}).start();
		}
		
	}
	
}
