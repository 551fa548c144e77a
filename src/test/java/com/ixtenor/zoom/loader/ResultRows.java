/*
 * Builds fixtures for the loader and window tests. project writes a two-record reference into a
 * folder and returns a Project working there. row renders a Segment hit and its SequenceRecord
 * read as one comma-joined line. scan writes such lines to a file and opens an IndexedRowSource on
 * it.
 */
package com.ixtenor.zoom.loader;

import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.reader.sample.SequenceRecord;
import com.ixtenor.zoom.segment.Segment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test helper: a project folder with a reference and result files in the rows IndexedRowSource reads.
 */
public class ResultRows {

    public static final String REFERENCE = ">chr1 first\nACGTACGTACGTACGTACGT\n>chr2\nAAAAACCCCCGGGGGTTTTT\n";

    /**
     * Shared by every row built in the JVM: each row uses it as both the hit's and the read's
     * start and then increments it, and it is never reset.
     */
    private static int next = 1;

    public static Project project(File dir) throws IOException {
        File fasta = new File(dir, "ref.fa");
        Files.write(fasta.toPath(), REFERENCE.getBytes());
        Project project = new Project();
        project.setWorkDir(dir.getPath());
        project.getReferences().add(fasta.getPath());
        return project;
    }

    /** One row: target fields, then the read; flags 1 = forward, 2 = insertion (else deletion). */
    public static String row(int line, int column, int flags, int width, int height, String name, String bases,
                             byte[] mask) {
        Segment hit = new Segment();
        hit.setStart(next);
        hit.setLine(line);
        hit.setColumn(column);
        hit.setFlags(flags);
        hit.setWidth(width);
        hit.setHeight(height);
        SequenceRecord read = new SequenceRecord();
        read.setStart(next++);
        // The read's flags are 8 exactly when a mask is passed, else 0.
        read.setFlags(mask == null ? 0 : 8);
        read.setComment(name);
        read.setBases(bases.getBytes());
        read.setMask(mask);
        return hit + "," + read;
    }

    public static IndexedRowSource scan(Project project, File dir, String name, String... rows) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), (String.join("\n", rows) + "\n").getBytes());
        IndexedRowSource scan = new IndexedRowSource(project, file.getPath());
        scan.setPayload(new QueryTerm(project, null));
        return scan;
    }
}
