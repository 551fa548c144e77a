package com.ixtenor.zoom.model;

public class Span implements Cloneable {

    private int index;

    private int start;

    private int end;

    public Span() {
        this(-1, 0, 1);
    }

    public Span(int start, int end) {
        this(-1, start, end);
    }

    public Span(int index, int start, int end) {
        this.index = index;
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return this.index + ":" + "[" + this.start + "," + this.end + ")";
    }

    public static Span parse(String str) {
        if (ZoomUtils.isBlank(str))
            return null;
        String[] parts = str.split(separator);
        int len = 0;
        for (String part : parts)
            if (part.length() > 0)
                parts[len++] = part;
        switch (len) {
        case 0:
            return null;
        case 1:
            return new Span(Integer.parseInt(parts[0]), Integer.parseInt(parts[0]) + 1);
        case 2:
            return new Span(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
        return new Span(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    public static boolean isNullOrEmpty(Span span) {
        return !isPresent(span);
    }

    public static boolean isPresent(Span span) {
        return span != null && span.isNotEmpty();
    }

    public boolean isNotEmpty() {
        return start < end;
    }

    public int last() {
        return end - 1;
    }

    public int length() {
        return end - start;
    }

    @Override
    public boolean equals(Object object) {
        if (object != null && object instanceof Span) {
            Span other = (Span) object;
            return index == other.index && start == other.start && end == other.end;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return 97 * (97 * (97 * 7 + this.index) + this.start) + this.end;
    }

    public boolean contains(Span other) {
        return other.index == index && containsIndex(other.start) && containsIndex(other.end - 1);
    }

    public boolean containsIndex(int i) {
        return i >= start && i < end;
    }

    public int getIndex() {
        return index;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    private static final String separator = decode("P\u001c_$\u0005xlN");

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 11;
                break;
            case 1:
                mask = 49;
                break;
            case 2:
                mask = 101;
                break;
            case 3:
                mask = 8;
                break;
            default:
                mask = 89;
                break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
