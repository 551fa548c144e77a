/*
 * Starts the stub mapping server once for the class, builds a random reference, and runs real jobs
 * against it. The jobs cover single, paired and colour-space reads, a server that refuses
 * everything, and a piecewise upload. run() starts a job and polls until its runs leave the
 * pending and running states. hits() then walks the result scan and groups target segments by read
 * name, and assertHit checks one such hit.
 */
package com.ixtenor.zoom.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixtenor.zoom.a.i.counter.JobsNode;
import com.ixtenor.zoom.a.i.flag.RootNode;
import com.ixtenor.zoom.a.i.project.Mode;
import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.client.ClientKey;
import com.ixtenor.zoom.codec.Delta;
import com.ixtenor.zoom.gui.ZoomGuiKernel;
import com.ixtenor.zoom.loader.Scan;
import com.ixtenor.zoom.loader.ScanBuilder;
import com.ixtenor.zoom.model.ResponseCodes;
import com.ixtenor.zoom.net.Connection;
import com.ixtenor.zoom.net.EntryCache;
import com.ixtenor.zoom.net.EntryList;
import com.ixtenor.zoom.segment.Segment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs mapping jobs headless against the stand-in server (Debian bwa) and reads their result rows back. */
public class MapRunTest {

    @ClassRule
    public static TemporaryFolder dir = new TemporaryFolder();
    private static int port;
    private static File reference;
    private static String chrA, repeat;

    @BeforeClass
    public static void startServer() throws Exception {
        port = LocalMapServer.start(dir).getLocalPort();
        // A fixed seed keeps the reference and the reads, and so every expected position, the same
        // on each run.
        Random random = new Random(7);
        chrA = bases(random, 2000);
        repeat = bases(random, 60);
        // chrB is 500 random bases, the repeat, 300 more, the repeat again and 200 more, so the
        // repeat starts at 500 and at 500 + 60 + 300 = 860 of chrB.
        reference = write("ref.fa", ">chrA\n" + chrA + "\n>chrB\n" + bases(random, 500) + repeat + bases(random, 300)
            + repeat + bases(random, 200) + "\n");
    }

    @Test
    public void singleReadsMapAtTheirPlaces() throws Exception {
        String reverse = complement(chrA.substring(500, 550));
        // Flipping the base at 10 of the reverse-complemented read gives r2 exactly one mismatch.
        reverse = reverse.substring(0, 10) + (reverse.charAt(10) == 'A' ? 'C' : 'A') + reverse.substring(11);
        Project project = run(write("single.fastq", fastq("r1", chrA.substring(100, 150)) + fastq("r2", reverse)
            + fastq("r3", chrA.substring(1000, 1020) + chrA.substring(1023, 1053)) + fastq("r4", repeat.substring(5, 55))));
        assertEquals(273678340, project.getItems().get(0).summarizeState());

        Map<String, List<Segment>> unique = hits(project, Mode.UNIQUE);
        assertHit(unique.get("r1"), 0, 100, true, 0);
        assertHit(unique.get("r2"), 0, 500, false, 1);
        // r3 joins chrA 1000–1020 and 1023–1053, skipping three reference bases, so it maps at
        // 1000 with three edits. Height 3 and width 20 match the deleted bases and the 20 bases
        // before the gap.
        Segment deletion = assertHit(unique.get("r3"), 0, 1000, true, 3);
        assertEquals(3, deletion.getHeight());
        assertEquals(20, deletion.getWidth());
        assertFalse(deletion.isPinned());
        // r4 lies in both repeat copies, so it has no unique hit but two hits in ALL mode, at 500
        // + 5 and 860 + 5.
        assertFalse(unique.containsKey("r4"));

        List<Segment> repeated = hits(project, Mode.ALL).get("r4");
        assertEquals(2, repeated.size());
        assertEquals(500 + 5, Math.min(repeated.get(0).getColumn(), repeated.get(1).getColumn()));
        assertEquals(500 + 60 + 300 + 5, Math.max(repeated.get(0).getColumn(), repeated.get(1).getColumn()));
    }

    @Test
    public void pairedReadsAreLinkedToTheirMates() throws Exception {
        Project project = run(write("p_1.fastq", fastq("a", chrA.substring(200, 250)) + fastq("b", chrA.substring(1500, 1550))),
            write("p_2.fastq", fastq("a", complement(chrA.substring(400, 450))) + fastq("b", complement(chrA.substring(1700, 1750)))));
        Scan scan = ScanBuilder.buildScanForKind(project, Mode.UNIQUE);
        scan.setLimit(0);
        Map<Integer, Integer> mates = new HashMap<Integer, Integer>();
        // Each row's mate is found through the partner of its ref. Both directions are stored, so
        // two pairs give four entries.
        for (Delta row; (row = scan.next()) != null; ) {
            Delta mate = scan.findFirst(scan.resolveRef(row.getOwner()).partner());
            mates.put(scan.resolveTarget(row.getOwner()).getColumn(), scan.resolveTarget(mate.getOwner()).getColumn());
            assertEquals(scan.resolveSource(row.getOwner()).getComment(), scan.resolveSource(mate.getOwner()).getComment());
        }
        assertEquals(4, mates.size());
        assertEquals(400, (int) mates.get(200));
        assertEquals(1500, (int) mates.get(1700));
    }

    @Test
    public void colourSpaceReadsComeBackAsBases() throws Exception {
        String bases = chrA.substring(300, 346);
        // a read of the reverse strand with its colour 44 (from 0) of 46 wrong: two bases off, one colour marked
        String wrong = colours(complement(chrA.substring(700, 746)));
        // Index 45 of the string is colour 44, because index 0 holds the leading T. The
        // subtraction binds tighter than ^, so the digit is XORed with 2, which always changes it.
        wrong = wrong.substring(0, 45) + (char) ('0' + (wrong.charAt(45) - '0' ^ 2)) + wrong.substring(46);
        Project project = run(write("c.csfasta", ">c1\n" + colours(bases) + "\n>c2\n" + wrong + "\n"));
        Map<String, List<Segment>> unique = hits(project, Mode.UNIQUE);
        Segment hit = assertHit(unique.get("c1"), 0, 300, true, 0);
        assertEquals(bases, new String(hit.getPayload()));
        // The extra string marks the one bad colour with a 1 at position 44 of its 46 characters.
        assertEquals("0".repeat(44) + "1" + "0", new String(assertHit(unique.get("c2"), 0, 700, false, 2).getExtra()));
    }

    private static String colours(String bases) {
        // Two-base encoding with A, C, G and T as 0 to 3: each colour is the XOR of neighbouring
        // base indexes, starting from a leading T. So the bases AC give T31 (3 ^ 0, then 0 ^ 1).
        String colours = "T" + ("ACGT".indexOf('T') ^ "ACGT".indexOf(bases.charAt(0)));
        for (int i = 1; i < bases.length(); i++) {
            colours += "ACGT".indexOf(bases.charAt(i - 1)) ^ "ACGT".indexOf(bases.charAt(i));
        }
        return colours;
    }

    @Test
    public void aRefusingServerLeavesTheRunInError() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        LocalMapServer.serve(() -> {
            while (true) {
                try (Socket client = socket.accept()) {
                    InputStream in = client.getInputStream();
                    OutputStream out = client.getOutputStream();
                    byte[] line = new byte[4096];
                    while (in.read(line) > 0) {
                        // Each read is taken as one request. A session resume 0300000 gets 0300001
                        // and anything else gets the REFUSED reply, so only session resumes
                        // succeed.
                        boolean resume = new String(line, 0, 7).equals("0300000");
                        out.write((resume ? "0300001\n" : "1000003 REFUSED\n").getBytes());
                    }
                }
            }
        });
        Project project = run(socket.getLocalPort(), write("e.fastq", fastq("e1", chrA.substring(0, 50))));
        // The run keeps the code of the refusing reply, while its summary is ERROR by the code
        // table.
        assertEquals(ResponseCodes.REFUSED, project.getItems().get(0).getState());
        assertEquals(273678352, project.getItems().get(0).summarizeState());
    }

    @Test
    public void anUploadReadInPiecesArrivesWholeOnAnAvailableServer() throws Exception {
        EntryCache.setEntries(new EntryList(new ClientKey("localhost", port)));
        assertTrue(EntryCache.anyAvailable());
        Connection connection = new Connection(new Socket("localhost", port));
        connection.sendCode(ResponseCodes.SESSION_OPEN, "pieces");
        connection.receiveExpecting(ResponseCodes.SESSION_OPENED);
        // a stream that hands out its bytes in two reads
        byte[] data = chrA.getBytes();
        // SequenceInputStream.read never crosses from one stream to the next, so the first read
        // returns at most 700 bytes and upload must keep reading until every byte is sent.
        connection.upload(new SequenceInputStream(new ByteArrayInputStream(data, 0, 700),
            new ByteArrayInputStream(data, 700, data.length - 700)), data.length, "pieces.txt");
        // The stub server keeps uploads under files in the server folder that LocalMapServer.start
        // created.
        assertArrayEquals(data, Files.readAllBytes(new File(dir.getRoot(), "server/files/pieces.txt").toPath()));
    }

    private static Project run(File... reads) throws Exception {
        return run(port, reads);
    }

    // starts the job as the main window's start action does, with the server list pointing at this machine
    private static Project run(int server, File... reads) throws Exception {
        EntryCache.setEntries(new EntryList(new ClientKey("localhost", server)));
        Project project = ZoomGuiKernel.createJob("job", new File[] {reference}, reads);
        JobsNode jobs = new JobsNode();
        new RootNode().addChild(jobs);
        jobs.addChild(project);
        project.start();
        // Polls every 100 ms for at most 60 s while there are no runs yet or any run summarizes to
        // PENDING or RUNNING by the code table. On timeout the project is returned as it is, and
        // the caller's assertions fail.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && (project.getItems().isEmpty() || project.getItems().stream()
                .anyMatch(r -> r.summarizeState() == 273678337 || r.summarizeState() == 273678338))) {
            Thread.sleep(100);
        }
        return project;
    }

    private static Map<String, List<Segment>> hits(Project project, Mode mode) throws Exception {
        Map<String, List<Segment>> found = new HashMap<String, List<Segment>>();
        Scan scan = ScanBuilder.buildScanForKind(project, mode);
        // Each value below estimateCount is passed to setLimit in turn, and that scan's rows are
        // collected, keyed by the source's comment, which holds the read name.
        for (int line = 0; line < scan.estimateCount(); line++) {
            scan.setLimit(line);
            for (Delta row; (row = scan.next()) != null; ) {
                found.computeIfAbsent(scan.resolveSource(row.getOwner()).getComment(), k -> new ArrayList<Segment>())
                    .add(scan.resolveTarget(row.getOwner()));
            }
        }
        return found;
    }

    private static Segment assertHit(List<Segment> hits, int line, int column, boolean forward, int mismatches) {
        assertEquals(1, hits.size());
        Segment hit = hits.get(0);
        assertEquals(line, hit.getLine());
        assertEquals(column, hit.getColumn());
        // By the expectations above, isLeft is the forward strand and getOffset is the mismatch
        // count for these hits.
        assertEquals(forward, hit.isLeft());
        assertEquals(mismatches, hit.getOffset());
        return hit;
    }

    private static String bases(Random random, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append("ACGT".charAt(random.nextInt(4)));
        }
        return text.toString();
    }

    private static String complement(String bases) {
        StringBuilder text = new StringBuilder();
        for (int i = bases.length() - 1; i >= 0; i--) {
            // Reads back to front and swaps each base for its partner, giving the reverse
            // complement.
            text.append("TGCA".charAt("ACGT".indexOf(bases.charAt(i))));
        }
        return text.toString();
    }

    private static String fastq(String name, String bases) {
        // Every quality is I, one per base.
        return "@" + name + "\n" + bases + "\n+\n" + bases.replaceAll(".", "I") + "\n";
    }

    private static File write(String name, String text) throws Exception {
        File file = new File(dir.getRoot(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }
}
