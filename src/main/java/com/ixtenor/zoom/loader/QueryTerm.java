package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.project.Project;

/**
 * A helper object that pairs a Project with a Mode.
 */
public class QueryTerm {

    private Project range;

    private Mode kind;

    public QueryTerm(Project range, Mode kind) {
        this.range = range;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "" + range + "[" + kind + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QueryTerm) {
            QueryTerm that = (QueryTerm) obj;
            return this.range == that.range && this.kind == that.kind;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 29 * hash + (this.range != null ? this.range.hashCode() : 0);
        hash = 29 * hash + (this.kind != null ? this.kind.hashCode() : 0);
        return hash;
    }

    public Project getRange() {
        return range;
    }

    public Mode getKind() {
        return kind;
    }
}
