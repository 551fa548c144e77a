/*
 * Holds a project and a mode, compares terms by reference identity of both parts, and hashes them
 * null-safely.
 */
package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.project.Project;

/**
 * A helper object that pairs a Project with a Mode.
 */
public class QueryTerm {

    private Project project;

    private Mode kind;

    public QueryTerm(Project project, Mode kind) {
        this.project = project;
        this.kind = kind;
    }

    @Override
    public String toString() {
        return "" + project + "[" + kind + "]";
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof QueryTerm) {
            QueryTerm that = (QueryTerm) obj;
            // Uses == on both parts, so two terms are equal only when they hold the very same
            // project and mode objects; such terms always hash alike.
            return this.project == that.project && this.kind == that.kind;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Null parts add zero, e.g. both null give 29 * (29 * 3) = 2523.
        hash = 29 * hash + (this.project != null ? this.project.hashCode() : 0);
        hash = 29 * hash + (this.kind != null ? this.kind.hashCode() : 0);
        return hash;
    }

    public Project getProject() {
        return project;
    }

    public Mode getKind() {
        return kind;
    }
}
