/*
 * A list of query terms that can start from a single term and gathers each term's project, in list
 * order, into a ProjectList.
 */
package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.a.i.project.ProjectList;
import java.util.ArrayList;

public class QueryList extends ArrayList<QueryTerm> {

    public static int counter;
    
    public QueryList() {
    }

    public QueryList(QueryTerm term) {
        add(term);
    }

    public ProjectList collectProjects() {
        ProjectList list = new ProjectList();
        for (QueryTerm term : this) {
            list.add(term.getProject());
        }
        return list;
    }
}
