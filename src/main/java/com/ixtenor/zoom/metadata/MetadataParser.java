package com.ixtenor.zoom.metadata;

import com.ixtenor.zoom.a.i.project.Project;
import com.ixtenor.zoom.connection.ServerConnection;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.reader.io.CommentSkippingReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks the parser for a read file, from its name or else from its first lines.
 */
public class MetadataParser {

    /**
     * Returns an unopened parser for the primary file, set up for the secondary file (a .qual
     * or .prb partner) when there is one.
     *
     * @throws IOException when the file cannot be read or its format is unknown
     */
    public static RecordParser parseMetadataWithFallback(String primaryPath, String secondaryPath)
        throws IOException {
        boolean second = ZoomUtils.isNotBlank(secondaryPath);
        String first;
        String next;
        CommentSkippingReader reader = new CommentSkippingReader(primaryPath);
        try {
            first = reader.readDataLine();
            next = reader.readDataLine();
        } finally {
            reader.close();
        }
        boolean colors = next != null && next.matches("[ACGTacgt][0-3.]+");
        if (hasSuffix(primaryPath, ".fastq", ".fq") || startsWith(first, "@")) {
            SymbolParser parser = new SymbolParser();
            parser.setColorSpace(colors);
            return parser;
        }
        if (hasSuffix(primaryPath, ".csfasta") || startsWith(first, ">") && colors) {
            TableParser parser = new TableParser();
            parser.setSkipFirst(true);
            parser.setHasLeading(true);
            parser.setHasSecond(second);
            return parser;
        }
        if (hasSuffix(primaryPath, ".fasta", ".fa") || startsWith(first, ">")) {
            TableParser parser = new TableParser();
            parser.setSkipFirst(true);
            return parser;
        }
        if (hasSuffix(primaryPath, ".csv") || first != null && first.matches("-?\\d+,-?\\d+,\\d+,[^,]*,[^,]+.*")) {
            return new CsvRecordParser();
        }
        String[] parts = ZoomUtils.splitNonBlank(first);
        if (hasSuffix(primaryPath, ".prb", "_prb.txt") || parts != null && parts.length % 4 == 0 && areNumbers(parts, parts.length)) {
            return new ColorParser();
        }
        if (hasSuffix(primaryPath, ".seq", "_seq.txt")
            || parts != null && parts.length == 5 && areNumbers(parts, 4) && parts[4].matches("[ACGTNacgtn.]+")) {
            // lane, tile, x and y, then the bases; the four values per base are in the partner
            TableParser parser = new TableParser();
            parser.setStripPrefix(true);
            parser.setHasName(true);
            parser.setHasFour(second);
            return parser;
        }
        throw new IOException("Unknown read file format: " + primaryPath);
    }

    /**
     * The records of the chunk files that the project's connections were made from.
     */
    public static MetadataSource parseIndex(Project project) throws IOException {
        List<MetadataSource> parsers = new ArrayList<MetadataSource>();
        for (ServerConnection chunk : project.getItems()) {
            CsvRecordParser parser = new CsvRecordParser();
            parser.open(new FileInputStream(project.resolvePath(chunk.getChunkName())));
            parsers.add(parser);
        }
        return new ChainedParser(parsers);
    }

    private static boolean hasSuffix(String path, String... suffixes) {
        for (String suffix : suffixes) {
            if (ZoomUtils.endsWithIgnoreCase(path, suffix)) {
                return true;
            }
        }
        return false;
    }

    private static boolean startsWith(String line, String prefix) {
        return line != null && line.startsWith(prefix);
    }

    private static boolean areNumbers(String[] parts, int count) {
        for (int i = 0; i < count; i++) {
            if (!parts[i].matches("-?\\d+")) {
                return false;
            }
        }
        return count > 0;
    }
}
