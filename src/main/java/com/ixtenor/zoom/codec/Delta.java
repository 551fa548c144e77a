/*
 * Represents an edit as a starting offset plus an ordered run of typed segments, and maps
 * positions through it. Segment types 0x00 and 0x20 advance the side counted by getSourceLength,
 * while 0x00 and 0x10 advance the other side. mapIndex converts a position from that other side to
 * the counted side, and inverseMapIndex converts back. append keeps the list compact by merging
 * same-type neighbours, and compose builds a new Delta by feeding paired segments of two deltas
 * through append.
 */
package com.ixtenor.zoom.codec;

import com.ixtenor.zoom.loader.Token;
import java.util.ArrayList;
import java.util.List;

public class Delta {

    private Token owner;

    /**
     * Ordered segments; when append is used, adjacent entries of the same type are merged rather
     * than stored separately.
     */
    private List<Segment> ops = new ArrayList();

    /**
     * Shift applied before the first segment; append folds a leading 0x20 segment into it instead
     * of storing it.
     */
    private int offset;

    /**
     * Builds a new Delta by walking this delta's segments (top) against d's (bot) in step,
     * splitting the longer one with head/tail so both consume the same length.
     */
    public Delta compose(Delta d) {
        Delta target = new Delta();
        Segment top = null;
        Segment bot = null;
        // The starting offset is seeded as a pending segment on one side: top when non-negative,
        // bot when negative.
        if (getOffset() >= 0) {
            target.setOffset(d.mapIndex(0));
            top = new Segment((byte) 0x21, getOffset());
        } else {
            target.setOffset(d.mapIndex(getOffset()));
            bot = new Segment((byte) 0x0, -getOffset());
        }
        int si = 0;
        int sj = 0;
        // Ends once this delta's segments are used up; any remaining bot segments are not carried
        // into the result.
        while (top != null || si < ops.size()) {
            if (top == null) {
                top = ops.get(si++);
            }
            if (bot == null) {
                // With d exhausted, each remaining top segment is appended unchanged.
                if (sj >= d.ops.size()) {
                    target.append(top);
                    top = null;
                    continue;
                } else {
                    bot = d.ops.get(sj++);
                }
            }
            switch (top.getType()) {
            case 0x00:
                switch (bot.getType()) {
                case 0x00:
                    // Example: top length 5, bot length 3 appends top.head(3), keeps top.tail(3)
                    // of length 2 and fetches the next bot.
                    if (top.length > bot.length) {
                        Segment first = top.head(bot.length);
                        target.append(first);
                        top = top.tail(bot.length);
                        bot = null;
                    } else if (top.length <= bot.length) {
                        target.append(top);
                        bot = top.length < bot.length ? bot.tail(top.length) : null;
                        top = null;
                    }
                    break;
                case 0x10:
                    if (top.length > bot.length) {
                        target.append(new Segment((byte) 0x10, top.head(bot.length)));
                        top = top.tail(bot.length);
                        bot = null;
                    }
                    else if (top.length <= bot.length) {
                        target.append(new Segment((byte) 0x10, top));
                        bot = top.length < bot.length ? bot.tail(top.length) : null;
                        top = null;
                    }
                    break;
                // A bot 0x20 segment is emitted whole and consumes none of top, which stays
                // pending.
                case 0x20:
                    target.append(bot);
                    bot = null;
                    break;
                default:
                    assert false;
                }
                break;
            // A top 0x10 segment consumes bot length only when bot is 0x20, where their overlap
            // becomes a 0x00 segment.
            case 0x10:
                switch (bot.getType()) {
                case 0x00:
                    target.append(top);
                    top = null;
                    break;
                case 0x10:
                    target.append(top);
                    top = null;
                    break;
                case 0x20:
                    if (top.length > bot.length) {
                        Segment first = new Segment((byte) 0x0, bot.length);
                        target.append(first);
                        top = top.tail(bot.length);
                        bot = null;
                    }
                    else if (top.length <= bot.length) {
                        target.append(new Segment((byte) 0x0, top));
                        bot = top.length < bot.length ? bot.tail(top.length) : null;
                        top = null;
                    }
                    break;
                default:
                    assert false;
                }
                break;
            case 0x20:
                switch (bot.getType()) {
                case 0x00:
                    if (top.length > bot.length) {
                        target.append(top.head(bot.length));
                        top = top.tail(bot.length);
                        bot = null;
                    } else if (top.length <= bot.length) {
                        target.append(top);
                        bot = top.length < bot.length ? bot.tail(top.length) : null;
                        top = null;
                    }
                    break;
                // The overlap of top 0x20 and bot 0x10 cancels out: both are shortened and nothing
                // is appended.
                case 0x10:
                    if (top.length > bot.length) {
                        top = top.tail(bot.length);
                        bot = null;
                    }
                    else if (top.length <= bot.length) {
                        bot = top.length < bot.length ? bot.tail(top.length) : null;
                        top = null;
                    }
                    break;
                case 0x20:
                    target.append(bot);
                    bot = null;
                    break;
                default:
                    assert false;
                }
                break;
            default:
                assert false;
            }
        }
        return target;
    }

    @Override
    public String toString() {
        String str = "";
        // The owner's class name with the first match of separator removed (replaceFirst treats it
        // as a regular expression), then the offset and each segment.
        str += this.getOwner() == null ? "" : this.getOwner().getClass().toString().replaceFirst(separator, "");
        str += "";
        str += this.getOffset();
        str += "";
        for (Segment segment : ops) {
            str += " " + segment;
        }
        return str;
    }

    /**
     * Sums only 0x00 and 0x20 lengths; 0x10 segments and the offset are not counted.
     */
    public int getSourceLength() {
        int count = 0;
        for (Segment seq : ops) {
            switch (seq.getType()) {
            case 0x0:
                count += seq.length;
                break;
            case 0x20:
                count += seq.length;
                break;
            }
        }
        return count;
    }

    /**
     * Stays -1 until setBaseLength is called.
     */
    private int baseLength = -1;

    public void append(Segment segment) {
        assert (this.ops != null);
        // On an empty list, a 0x20 segment only raises offset, which shifts positions exactly as a
        // leading 0x20 segment would in mapIndex.
        if (ops.size() <= 0) {
            if (segment.getType() == 32) {
                setOffset(getOffset() + segment.length);
                return;
            }
            ops.add(segment.copy());
            return;
        }
        Segment last = ops.get(ops.size() - 1);
        if (last.type == segment.type) {
            // Same type and neither carries data: only the lengths add up, so two 0x00 segments of
            // 3 and 4 become one of 7.
            if (last.data == null && segment.data == null) {
                last.length += segment.length;
                return;
            }
            // Both carry data: the bytes are concatenated, so lengths 2 and 3 give a 5-byte array;
            // last is edited in place.
            if (last.data != null && segment.data != null) {
                byte[] head = last.data;
                last.data = new byte[last.length + segment.length];
                System.arraycopy(head, 0, last.data, 0, last.length);
                System.arraycopy(segment.data, 0, last.data, last.length, segment.length);
                last.length += segment.length;
                return;
            }
            // Same type but only one side carries data, so they are kept as separate entries.
            ops.add(segment.copy());
            return;
        }
        ops.add(segment.copy());
    }

    /**
     * Walks the segments, tracking loff on the 0x00/0x10 side and offset on the 0x00/0x20 side.
     * Example: offset 2 with [0x00 len 3, 0x10 len 2]: index 4 passes the first segment (offset 5,
     * loff 3) and falls inside the 0x10 segment, returning 5.
     */
    public int mapIndex(int index) {
        int offset = getOffset();
        // Negative positions lie before the first segment and are only shifted by the offset.
        if (index < 0)
            return offset + index;
        int loff = 0;
        for (Segment segment : ops) {
            switch (segment.getType()) {
            case 0x0:
                if (index < (loff + segment.length))
                    return offset + index - loff;
                offset += segment.length;
                loff += segment.length;
                break;
            case 0x10:
                // Every position inside a 0x10 segment maps to the same point.
                if (index < (loff + segment.length))
                    return offset;
                loff += segment.length;
                break;
            case 0x20:
                offset += segment.length;
                break;
            }
        }
        // Positions past all segments keep their distance from the last one covered.
        return offset + index - loff;
    }

    /**
     * Mirror of mapIndex: index is on the 0x00/0x20 side, and positions inside a 0x20 segment
     * collapse to loff.
     */
    public int inverseMapIndex(int index) {
        int offset = getOffset();
        if (index < offset)
            return index - offset;
        int loff = 0;
        for (Segment segment : ops) {
            switch (segment.getType()) {
            case 0x0:
                if (index < (offset + segment.length))
                    return loff + index - offset;
                offset += segment.length;
                loff += segment.length;
                break;
            case 0x10:
                loff += segment.length;
                break;
            case 0x20:
                if (index < (offset + segment.length))
                    return loff;
                offset += segment.length;
                break;
            }
        }
        return loff + index - offset;
    }

    public Token getOwner() {
        return owner;
    }

    public void setOwner(Token owner) {
        this.owner = owner;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Returns the list itself, so changes made through it skip append's merging and offset
     * folding.
     */
    public List<Segment> getOps() {
        return ops;
    }

    public int getBaseLength() {
        return baseLength;
    }

    public void setBaseLength(int baseLength) {
        this.baseLength = baseLength;
    }

    public static boolean flag = false;
    private static final String separator = decode("");

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
            case 0:
                mask = 92;
                break;
            case 1:
                mask = 27;
                break;
            case 2:
                mask = 107;
                break;
            case 3:
                mask = 100;
                break;
            default:
                mask = 122;
                break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
