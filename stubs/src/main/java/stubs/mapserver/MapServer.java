/*
 * Stand-in for the mapping server, which cannot be had. It speaks the client's protocol (the codes of
 * com.ixtenor.zoom.model.ResponseCodes, one reply per request) on TCP port 20000, or on the port given
 * as first argument, keeps its files in the folder given as second argument (default "mapserver") and
 * hands the alignment to Debian's bwa (bwa index, bwa mem); colour-space reads are mapped as their bases,
 * and each of their hits carries the colour marks against the reference.
 *   java -cp <classes> stubs.mapserver.MapServer [port] [folder]
 */
package stubs.mapserver;

import com.ixtenor.zoom.model.ResponseCodes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapServer {

    private final File files;
    private final File indexes;
    private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    public MapServer(File home) {
        files = new File(home, "files");
        indexes = new File(home, "index");
        files.mkdirs();
        indexes.mkdirs();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 20000;
        new MapServer(new File(args.length > 1 ? args[1] : "mapserver")).serve(new ServerSocket(port));
    }

    /** Answers every connection of the socket in a thread of its own, until the socket is closed. */
    public void serve(ServerSocket server) throws IOException {
        while (true) {
            final Socket socket = server.accept();
            new Thread(() -> {
                try (Socket s = socket) {
                    talk(new BufferedInputStream(s.getInputStream()), s.getOutputStream());
                } catch (Exception e) {
                    // the client went away
                }
            }).start();
        }
    }

    /** The state of a session: its reference index and its running or ended job. */
    static class Session {
        File index;
        File result;
        volatile long done, total = 1;
        volatile boolean ended;
        volatile String error;
    }

    private void talk(InputStream in, OutputStream out) throws Exception {
        Session session = null;
        String line;
        while ((line = readLine(in)) != null) {
            if (!line.matches("[0-9A-Fa-f]{7}.*")) {
                reply(out, ResponseCodes.REFUSED, null);
                continue;
            }
            int code = Integer.parseInt(line.substring(0, 7), 16);
            String message = line.substring(7).trim();
            if (message.startsWith(ResponseCodes.describe(code))) {
                message = message.substring(ResponseCodes.describe(code).length()).trim();
            }
            String[] words = message.split(" ");
            if (code == ResponseCodes.SESSION_RESUME) {
                session = sessions.get(message);
                reply(out, session != null ? ResponseCodes.SESSION_RESUMED : ResponseCodes.SESSION_UNKNOWN, null);
            } else if (code == ResponseCodes.SESSION_OPEN) {
                session = new Session();
                session.ended = true;
                sessions.put(message, session);
                reply(out, ResponseCodes.SESSION_OPENED, null);
            } else if (session == null) {
                reply(out, ResponseCodes.REFUSED, null);
            } else if (code == ResponseCodes.UPLOAD && !message.matches(".*\\d+ \\S+")) {
                reply(out, ResponseCodes.UPLOAD_FAILED, "expected: length name");
            } else if (code == ResponseCodes.UPLOAD) {
                receive(in, out, Long.parseLong(words[words.length - 2]), new File(words[words.length - 1]).getName());
            } else if (code == ResponseCodes.INDEX) {
                index(session, words);
                reply(out, session.error == null ? ResponseCodes.INDEX_STARTED : ResponseCodes.INDEX_REFUSED, session.error);
            } else if (code == ResponseCodes.MAP) {
                map(session, new File(files, new File(words[0]).getName()), words.length > 1 && words[1].equals("1"));
                reply(out, session.error == null ? ResponseCodes.MAP_STARTED : ResponseCodes.MAP_REFUSED, session.error);
            } else if (code == ResponseCodes.STATUS) {
                if (session.error != null) {
                    reply(out, ResponseCodes.STATUS_FAILED, session.error);
                } else if (session.ended) {
                    reply(out, ResponseCodes.STATUS_DONE, null);
                } else {
                    reply(out, ResponseCodes.STATUS_RUNNING, Math.min(session.done, session.total) + " " + session.total);
                }
            } else if (code == ResponseCodes.RESULT && session.ended && session.result != null) {
                reply(out, ResponseCodes.RESULT_READY, "" + session.result.length());
            } else if (code == ResponseCodes.RESULT_SEND && session.ended && session.result != null) {
                Files.copy(session.result.toPath(), out);
                out.flush();
            } else if (code == ResponseCodes.RESULT || code == ResponseCodes.RESULT_SEND) {
                reply(out, ResponseCodes.RESULT_MISSING, null);
            } else {
                reply(out, ResponseCodes.REFUSED, null);
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                return null;
            }
            line.write(c);
        }
        return line.toString().trim();
    }

    private static void reply(OutputStream out, int code, String message) throws IOException {
        String hex = Integer.toHexString(0x10000000 | code).substring(1).toUpperCase();
        out.write((hex + " " + ResponseCodes.describe(code) + (message != null ? " " + message : "") + "\n").getBytes());
        out.flush();
    }

    /** An upload: a file already here under that name and length is not sent again. */
    private void receive(InputStream in, OutputStream out, long length, String name) throws IOException {
        File file = new File(files, name);
        if (file.length() == Math.max(length, 0) && file.exists()) {
            reply(out, ResponseCodes.UPLOAD_PRESENT, name);
            return;
        }
        reply(out, ResponseCodes.UPLOAD_SEND, null);
        File part = File.createTempFile("upload", ".part", files);
        try (OutputStream copy = new FileOutputStream(part)) {
            byte[] buffer = new byte[65536];
            for (long left = Math.max(length, 1); left > 0; ) {
                int count = in.read(buffer, 0, (int) Math.min(left, buffer.length));
                if (count < 0) {
                    throw new IOException("upload cut short");
                }
                copy.write(buffer, 0, length > 0 ? count : 0);
                left -= count;
            }
        }
        Files.move(part.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
        reply(out, ResponseCodes.UPLOAD_DONE, name);
    }

    /** Joins the named references, each record named by its index, and has bwa index them once. */
    private void index(Session session, String[] names) {
        session.error = null;
        session.result = null;
        File folder = new File(indexes, UUID.nameUUIDFromBytes(String.join(" ", names).getBytes()).toString());
        session.index = new File(folder, "ref.fa");
        for (String name : names) {
            if (!new File(files, new File(name).getName()).isFile()) {
                session.error = "no such reference: " + name;
                return;
            }
        }
        start(session, () -> {
            synchronized (folder.getAbsolutePath().intern()) {
                if (new File(folder, "ref.fa.sa").isFile()) {
                    return;
                }
                folder.mkdirs();
                int record = 0;
                try (PrintWriter joined = new PrintWriter(session.index)) {
                    for (String name : names) {
                        try (BufferedReader reader = new BufferedReader(new FileReader(new File(files, new File(name).getName())))) {
                            for (String line; (line = reader.readLine()) != null; ) {
                                joined.println(line.startsWith(">") ? ">" + record++ : line);
                            }
                        }
                    }
                }
                run(folder, null, "bwa", "index", "ref.fa");
            }
        });
    }

    /** Aligns every read of a chunk (one "id,mate,flags,name,bases,..." line each) with bwa mem. */
    private void map(Session session, File chunk, boolean paired) throws IOException {
        session.error = null;
        session.result = null;
        if (session.index == null || !session.ended || !new File(session.index.getPath() + ".sa").isFile()) {
            session.error = "references not indexed";
            return;
        }
        if (!chunk.isFile()) {
            session.error = "no such chunk: " + chunk.getName();
            return;
        }
        File folder = Files.createTempDirectory(indexes.getParentFile().toPath(), "map").toFile();
        start(session, () -> {
            List<String> payloads = new ArrayList<String>();
            List<String> colourReads = new ArrayList<String>();
            try (BufferedReader in = new BufferedReader(new FileReader(chunk));
                 PrintWriter out = new PrintWriter(new File(folder, "reads.fa"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.isEmpty()) {
                        // id,mate,flags,name,bases: flag 2 marks a colour-space read (primer base, colours)
                        String[] fields = line.split(",", -1);
                        boolean colour = (Integer.parseInt(fields[2]) & 2) != 0;
                        String bases = colour ? decode(fields[4]) : fields[4];
                        payloads.add(colour ? bases : "*");
                        colourReads.add(colour ? fields[4] : null);
                        // mates share a name, so that bwa pairs them
                        out.println(">" + (paired ? (payloads.size() - 1) / 2 : payloads.size() - 1));
                        out.println(bases.isEmpty() ? "N" : bases);
                    }
                }
            }
            session.total = payloads.size();
            // short seeds and score floor for short reads, all alternative hits (XA), little clipping
            List<String> command = new ArrayList<String>(
                List.of("bwa", "mem", "-v", "1", "-k", "15", "-T", "20", "-h", "50", "-L", "100,100"));
            if (paired) {
                command.add("-p");
            }
            command.add(session.index.getAbsolutePath());
            command.add("reads.fa");
            run(folder, new File(folder, "hits.sam"), command.toArray(new String[0]));
            File result = new File(folder, "hits.txt");
            Map<String, StringBuilder> references = colourReads.stream().anyMatch(c -> c != null)
                ? sequences(session.index) : new HashMap<String, StringBuilder>();
            try (BufferedReader in = new BufferedReader(new FileReader(new File(folder, "hits.sam")));
                 PrintWriter out = new PrintWriter(result)) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.split("\t");
                    int flag = line.startsWith("@") ? 4 : Integer.parseInt(f[1]);
                    if ((flag & 0x904) != 0) {
                        continue; // header, unmapped, secondary or supplementary
                    }
                    int read = paired ? Integer.parseInt(f[0]) * 2 + ((flag & 0x80) != 0 ? 1 : 0) : Integer.parseInt(f[0]);
                    String payload = payloads.get(read);
                    String colours = colourReads.get(read);
                    out.println(hit(read, f[2], Integer.parseInt(f[3]), (flag & 0x10) != 0, f[5], tag(f, "NM:i:"), f[4], payload,
                        colours, references.get(f[2])));
                    String alternatives = tag(f, "XA:Z:");
                    if (alternatives != null) {
                        for (String alternative : alternatives.split(";")) {
                            String[] a = alternative.split(",");
                            out.println(hit(read, a[0], Integer.parseInt(a[1].substring(1)), a[1].startsWith("-"), a[2], a[3], "0", payload,
                                colours, references.get(a[0])));
                        }
                    }
                    session.done++;
                }
            }
            session.result = result;
        });
    }

    /** Colour space to bases: each colour (0-3) is the XOR of the codes (ACGT = 0-3) of two neighbours. */
    private static String decode(String colours) {
        StringBuilder bases = new StringBuilder();
        int base = "ACGT".indexOf(colours.isEmpty() ? 'N' : Character.toUpperCase(colours.charAt(0)));
        for (int i = 1; i < colours.length(); i++) {
            int colour = colours.charAt(i) - '0';
            base = base < 0 || colour < 0 || colour > 3 ? -1 : base ^ colour;
            bases.append(base < 0 ? 'N' : "ACGT".charAt(base));
        }
        return bases.toString();
    }

    /** The records of a FASTA file by name. */
    private static Map<String, StringBuilder> sequences(File fasta) throws IOException {
        Map<String, StringBuilder> sequences = new HashMap<String, StringBuilder>();
        StringBuilder sequence = new StringBuilder();
        try (BufferedReader in = new BufferedReader(new FileReader(fasta))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith(">")) {
                    sequence = new StringBuilder();
                    sequences.put(line.substring(1).trim(), sequence);
                } else {
                    sequence.append(line.trim());
                }
            }
        }
        return sequences;
    }

    /**
     * The colour marks of a hit ("*" for a base-space read): one per colour of the read, in the read's
     * order, 1 where the colour differs from the colour of the two reference bases that the read's bases
     * are aligned to (the primer stands before the first), else 0. POS is 1-based.
     */
    private static String marks(String colours, CharSequence reference, int position, boolean reverse, String cigar) {
        if (colours == null) {
            return "*";
        }
        int length = colours.length() - 1;
        char[] aligned = new char[length];
        Arrays.fill(aligned, 'N');
        int read = 0, at = position - 1;
        Matcher op = Pattern.compile("(\\d+)([MIDNSHP=X])").matcher(cigar);
        while (op.find()) {
            char kind = op.group(2).charAt(0);
            for (int count = Integer.parseInt(op.group(1)); count > 0; count--) {
                if ("M=X".indexOf(kind) >= 0 && read < length && at < reference.length()) {
                    aligned[read] = reference.charAt(at);
                }
                read += "MIS=X".indexOf(kind) >= 0 ? 1 : 0;
                at += "MDN=X".indexOf(kind) >= 0 ? 1 : 0;
            }
        }
        StringBuilder marks = new StringBuilder();
        int before = "ACGT".indexOf(Character.toUpperCase(colours.charAt(0)));
        for (int k = 0; k < length; k++) {
            int base = "ACGT".indexOf(Character.toUpperCase(aligned[reverse ? length - 1 - k : k]));
            base = reverse && base >= 0 ? base ^ 3 : base;
            int colour = colours.charAt(k + 1) - '0';
            marks.append(before >= 0 && base >= 0 && colour >= 0 && colour <= 3 && (before ^ base) != colour ? '1' : '0');
            before = base;
        }
        return marks.toString();
    }

    private static String tag(String[] fields, String prefix) {
        for (int i = 11; i < fields.length; i++) {
            if (fields[i].startsWith(prefix)) {
                return fields[i].substring(prefix.length());
            }
        }
        return null;
    }

    /**
     * One hit line: read, reference, 0-based position of the read's first base, strand, mismatches
     * (NM), first indel (M for none, I, D), its offset from the read's own start, its length, mapping
     * quality, payload and the colour marks of a colour-space read against its reference sequence.
     */
    private static String hit(int read, String reference, int position, boolean reverse, String cigar, String nm,
            String quality, String payload, String colours, CharSequence sequence) {
        int length = 0, lead = 0, width = 0, height = 0;
        char type = 'M';
        Matcher op = Pattern.compile("(\\d+)([MIDNSHP=X])").matcher(cigar);
        while (op.find()) {
            int count = Integer.parseInt(op.group(1));
            char kind = op.group(2).charAt(0);
            if (kind == 'S' && length == 0) {
                lead = count;
            }
            if ((kind == 'I' || kind == 'D') && type == 'M') {
                type = kind;
                width = length;
                height = count;
            }
            if ("MIS=X".indexOf(kind) >= 0) {
                length += count;
            }
        }
        if (reverse && type != 'M') {
            width = length - width - (type == 'I' ? height : 0);
        }
        return read + "\t" + reference + "\t" + (position - 1 - lead) + "\t" + (reverse ? "-" : "+") + "\t"
            + (nm != null ? nm : "0") + "\t" + type + "\t" + width + "\t" + height + "\t" + quality + "\t" + payload + "\t" + marks(colours, sequence, position, reverse, cigar);
    }

    private void start(Session session, Work work) {
        session.done = 0;
        session.total = 1;
        session.ended = false;
        new Thread(() -> {
            try {
                work.run();
            } catch (Exception e) {
                session.error = ("" + e.getMessage()).replace('\n', ' ');
            }
            session.ended = true;
        }).start();
    }

    interface Work {
        void run() throws Exception;
    }

    private static void run(File folder, File output, String... command) throws Exception {
        ProcessBuilder builder = new ProcessBuilder(command).directory(folder)
            .redirectError(new File(folder, "bwa.log"));
        builder.redirectOutput(output != null ? output : new File(folder, "bwa.out"));
        int exit = builder.start().waitFor();
        if (exit != 0) {
            throw new IOException(command[0] + " " + command[1] + " failed (" + exit + ")");
        }
    }
}
