package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.connection.ServerConnection;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.reader.io.Setting;
import com.ixtenor.zoom.reader.io.SettingList;
import java.util.ArrayList;
import java.util.List;

/**
 * Assembles Scan objects for projects, modes and connections.
 */
public class ScanBuilder {

    /**
     * Build a Scan for the UNIQUE mode of a specified Project.
     *
     * @param project
     * @return a scan or null
     */
    public static Scan buildScan(Project project) {
        return buildScanForKind(project, Mode.UNIQUE);
    }

    /**
     * Build a Scan for one mode of a specified Project.
     *
     * @param project
     * @param kind
     * @return a scan or null
     */
    public static Scan buildScanForKind(Project project, Mode kind) {
        QueryTerm term = new QueryTerm(project, kind);
        return buildScanForTerm(term);
    }
    /**
     * Build a Scan for a QueryTerm object, which encapsulates a project/kind pair.
     *
     * @param term
     * @return a scan or null
     */
    public static Scan buildScanForTerm(QueryTerm term) {
        QueryList query = new QueryList(term);
        return buildScanForQuery(query);
    }

    /**
     * Build a Scan for a list of QueryTerm objects.
     *
     * @param query
     * @return a scan or null
     */
    public static Scan buildScanForQuery(QueryList query) {
        if (ZoomUtils.isEmpty(query)) {
            return null;
        }
        if (query.size() == 1) {
            QueryTerm term = query.get(0);
            return buildScanForConnections(term.getProject().getItems(), term.getKind());
        }
        List<Scan> scans = new ArrayList<Scan>();
        for (QueryTerm term : query) {
            Scan scan = buildScanForTerm(term);
            if (scan != null) {
                scans.add(scan);
            }
        }
        switch (scans.size()) {
            case 0:
                return null;
            case 1:
                return scans.get(0);
            default:
                MergeScan merge = new MergeScan(scans);
                merge.setPayload(scans);
                return merge;
        }
    }

    /**
     * Build a Scan for a list of ServerConnection objects and a corresponding Mode kind.
     *
     * @param connections
     * @param kind
     * @return a scan or null
     */
    public static Scan buildScanForConnections(List<ServerConnection> connections, Mode kind) {
        if (ZoomUtils.isEmpty(connections)) {
            return null;
        }
        if (connections.size() == 1) {
            return buildScanForField(connections.get(0), kind);
        }
        List<Scan> scans = new ArrayList<Scan>();
        for (ServerConnection connection : connections) {
            Scan scan = buildScanForField(connection, kind);
            if (scan != null) {
                scans.add(scan);
            }
        }
        switch (scans.size()) {
            case 0:
                return null;
            case 1:
                return scans.get(0);
            default:
                MergeScan merge = new MergeScan(scans);
                merge.setPayload(scans);
                return merge;
        }
    }

    /**
     * Build a Scan for all fields of the specified Mode that are present in a ServerConnection.
     *
     * @param connection
     * @param kind
     * @return a scan or null
     */
    public static Scan buildScanForField(ServerConnection connection, Mode kind) {
        SettingList fields = connection.select(kind);
        if (ZoomUtils.isEmpty(fields)) {
            return null;
        }
        List<Scan> scans = new ArrayList<Scan>();
        for (Setting field : fields) {
            Project project = connection.getOwner();
            IndexedRowSource scan = new IndexedRowSource(project, project.resolvePath(field.getName()));
            scan.setPayload(new QueryTerm(project, kind));
            scans.add(scan);
        }
        switch (scans.size()) {
            case 0:
                return null;
            case 1:
                return scans.get(0);
            default:
                MergeScan merge = new MergeScan(scans);
                merge.setPayload(scans);
                return merge;
        }
    }

    /**
     * Recursively tests if a specified Scan sources a specified Project.
     *
     * @param scan
     * @param project
     * @return true if the Project is found
     */
    public static boolean containsProject(Scan scan, Project project) {
        Object payload = scan.getPayload();
        if (payload instanceof QueryTerm) {
            return ((QueryTerm) payload).getProject() == project;
        }
        List<Scan> scans = (List<Scan>) payload;
        for (Scan subScan : scans) {
            if (containsProject(subScan, project)) {
                return true;
            }
        }
        return false;
    }
}
