/*
 * Checks that MetadataParser.parseMetadataWithFallback picks the expected RecordParser class for a
 * primary file and an optional secondary one. Each case then opens that parser on both files and
 * reads the first record. The cases cover FASTQ, FASTA, colour space with a quality file, a
 * sequence table with four values per base, and unknown content, which must throw IOException.
 */
package com.ixtenor.zoom.metadata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ixtenor.zoom.reader.sample.SequenceRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MetadataParserTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * TemporaryFolder.newFile throws if the name already exists, so each name is written only once
     * per test.
     */
    private String file(String name, String text) throws IOException {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), text.getBytes());
        return file.getPath();
    }

    // Picks the parser the way MergeTask does, then reads the first record.
    private SequenceRecord first(String primary, String secondary, Class<?> expected) throws IOException {
        RecordParser parser = MetadataParser.parseMetadataWithFallback(primary, secondary);
        assertEquals(expected, parser.getClass());
        parser.open(new FileInputStream(primary), secondary == null ? null : new FileInputStream(secondary));
        return parser.nextRecord();
    }

    @Test
    public void readsFastqAndFasta() throws Exception {
        SequenceRecord read = first(file("r.fastq", "@r1\nACGT\n+\nI5+!\n"), null, SymbolParser.class);
        assertEquals("r1", read.getComment());
        // Each quality is its character minus 33: 'I' (73) gives 40, '5' (53) gives 20, '+' (43)
        // gives 10 and '!' (33) gives 0.
        assertArrayEquals(new byte[] {40, 20, 10, 0}, read.getMask());
        // a read longer than 254 bases keeps as many qualities as bases
        read = first(file("long.fastq", "@r9\n" + "A".repeat(300) + "\n+\n" + "I".repeat(300) + "\n"), null, SymbolParser.class);
        assertEquals(read.getBases().length, read.getMask().length);
        // no telling suffix: the content decides
        read = first(file("r.txt", ">r2\nGGCA\n>r3\nTT\n"), null, TableParser.class);
        assertEquals("r2", read.getComment());
        assertEquals("GGCA", new String(read.getBases()));
        assertNull(read.getMask());
    }

    @Test
    public void readsColourSpaceWithItsQualities() throws Exception {
        String qual = file("r.qual", "# comment\n>r1\n10 20 30 40\n");
        SequenceRecord read = first(file("r.csfasta", "# comment\n>r1\nT0123\n"), qual, TableParser.class);
        assertEquals(2 | 8, read.getFlags());
        assertEquals("T0123", new String(read.getBases()));
        // There are five mask bytes for five characters: the byte 40 ('(') leads, followed by the
        // four values of the quality file.
        assertArrayEquals(new byte[] {'(', 10, 20, 30, 40}, read.getMask());
    }

    @Test
    public void readsSequenceTableWithFourValuesPerBase() throws Exception {
        // Each tab-separated group holds four values, one per base; the largest sits at place 0, 1
        // and 2 in turn, giving A, C, G with 40, 30, 20.
        String prb = file("s_1_prb.txt", "40 -40 -40 -40\t-40 30 -40 -40\t-40 -40 20 -40\n");
        SequenceRecord read = first(file("s_1_seq.txt", "1\t1\t918\t553\tACG\n"), prb, TableParser.class);
        // The name joins the four leading fields 1, 1, 918 and 553.
        assertEquals("11918553", read.getComment());
        assertEquals("ACG", new String(read.getBases()));
        assertArrayEquals(new byte[] {40, 30, 20}, read.getMask());
        // The extra data keeps all 12 values, four for each of the three bases.
        assertEquals(12, read.getExtra().length);
        // the four values alone
        read = first(prb, null, ColorParser.class);
        assertEquals("ACG", new String(read.getBases()));
    }

    @Test
    public void unknownFormatFails() throws Exception {
        try {
            MetadataParser.parseMetadataWithFallback(file("notes.txt", "just some words\n"), null);
            fail();
        } catch (IOException expected) {
        }
    }
}
