/*
 * Manages a closable tab pane of result panels. The entries registry maps a string id to each open
 * tab, so asking for the same result again reselects that tab instead of opening a duplicate.
 * addResult and removeResult keep the registry and the tabs in step, and the close listener
 * unregisters any tab the user closes. Each show method builds an id from its input and looks it
 * up; it creates, fills and adds a new panel only on a miss. removeMapResult removes the result
 * tabs of the three panel types tied to a project.
 */
package com.ixtenor.zoom.gui.result;

import com.ixtenor.zoom.loader.ProgressScan;
import com.ixtenor.zoom.loader.QueryList;
import com.ixtenor.zoom.loader.QueryTerm;
import com.ixtenor.zoom.loader.ScanBuilder;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.gui.common.ClosableTabbedPane;
import com.ixtenor.zoom.gui.common.ClosableTabbedPaneListener;
import com.ixtenor.zoom.gui.result.mapresult.JobMapSummaryPanel;
import com.ixtenor.zoom.gui.result.mapresult.MapResultPanel;
import com.ixtenor.zoom.gui.result.mapresult.MapTokenSummaryPanel;
import com.ixtenor.zoom.model.CodedException;
import com.ixtenor.zoom.gui.singleton.ComponentEntry;

import java.awt.Component;
import java.io.IOException;

public class ResultTabbedPane extends ClosableTabbedPane {

	private ComponentEntry entries = new ComponentEntry();

	// Encoded texts, decoded once when the class is loaded
	private static final String[] STRINGS = {
		decode(""),
		decode(""),
		decode("")
	};

	public ResultTabbedPane() {
		// Without this listener, a tab closed by the user would stay registered, and a later show
		// call would try to select a component no longer in the pane.
		setListener(new ClosableTabbedPaneListener() {
			@Override
			public void onClose(Component c) {
				entries.unregister(c);
			}
		});
	}

	public void addResult(String id, String name, Component component) {
		entries.register(id, component);
		addTab(name, component);
	}

	public void removeResult(Component component) {
		entries.unregister(component);
		remove(component);
	}

	public MapResultPanel showMapResult(QueryList queryList) {
		if (ZoomUtils.isEmpty(queryList))
			return null;

		// Map results over projects with differing settings are refused with a notice, and no tab
		// is created.
		if (!queryList.collectProjects().allSameSettings()) {
			ZoomUtils.showNotice(STRINGS[2]);
			return null;
		}

		String id = STRINGS[1];
		String prefix = "";
		// The id joins each term's project name and kind in query order, so the same terms in
		// another order give a different id and open a second tab.
		for (QueryTerm q : queryList) {
			id += prefix + q.getProject().getName() + "" + q.getKind();
			prefix = "";
		}

		MapResultPanel mapResult = (MapResultPanel) entries.getComponent(id);
		if (mapResult != null) {
			setSelectedComponent(mapResult);
			return mapResult;
		}

		final ProgressScan scan = new ProgressScan(ScanBuilder.buildScanForQuery(queryList));

		mapResult = new MapResultPanel(scan);

		String name = STRINGS[0] + queryList;

		// The panel is added and selected before init runs; if init returns false, the tab and its
		// registry entry are removed again and null is returned.
		addResult(id, name, mapResult);
		setSelectedComponent(mapResult);
		validate();
		if (!mapResult.init()) {
			removeResult(mapResult);
			return null;
		} else
			return mapResult;
	}

	public JobMapSummaryPanel showMapSummary(Project project) throws CodedException, IOException, InterruptedException {
		// The key is the class name plus the project's string form, so projects whose strings are
		// equal share one tab.
		String id = JobMapSummaryPanel.class.getName() + project;
		JobMapSummaryPanel summary = (JobMapSummaryPanel) entries.getComponent(id);
		if (summary == null) {
			summary = new JobMapSummaryPanel(project);
			// The summary is filled before the tab is added, so if this throws, nothing is
			// registered or shown.
			summary.showJobMapSummary();
			addResult(id, String.valueOf(project), summary);
		}
		setSelectedComponent(summary);
		return summary;
	}

	public MapTokenSummaryPanel showTokenListSummary(QueryList queryList) throws IOException {
		if (ZoomUtils.isEmpty(queryList))
			return null;
		String id = MapTokenSummaryPanel.class.getName() + queryList;
		MapTokenSummaryPanel summary = (MapTokenSummaryPanel) entries.getComponent(id);
		if (summary == null) {
			summary = new MapTokenSummaryPanel(queryList);
			summary.showTokenListMapSummary();
			addResult(id, String.valueOf(queryList), summary);
		}
		setSelectedComponent(summary);
		return summary;
	}

	public void removeMapResult(Project project) {
		for (Component c : getComponents()) {
			if (c instanceof MapResultPanel) {
				if (ScanBuilder.containsProject(((MapResultPanel) c).getProcessor().getMapLoader(), project))
					removeResult(c);
			} else if (c instanceof JobMapSummaryPanel) {
				// This compares by reference, so an equal but distinct project object does not
				// match.
				if (((JobMapSummaryPanel) c).getProject() == project)
					removeResult(c);
			} else if (c instanceof MapTokenSummaryPanel) {
				if (((MapTokenSummaryPanel) c).getQueryList().collectProjects().contains(project))
					removeResult(c);
			}
		}
	}

	/**
	 * XORs each character with the key at its position modulo 5 and interns the result; applying
	 * the same key twice restores the input, so one routine both encodes and decodes.
	 */
	private static String decode(String text) {
		char[] chars = text.toCharArray();
		int[] keys = {12, 122, 17, 120, 66};
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= keys[i % 5];
		return new String(chars).intern();
	}

}
