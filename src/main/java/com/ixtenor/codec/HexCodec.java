/*
 * Converts byte arrays to lowercase hexadecimal text and back, and splits a string into two
 * integers. Each of these methods reads the shared static fallbackFlag and takes its ordinary path
 * only while that flag is zero. toHex writes two digits per byte from hexDigits, and fromHex reads
 * digit pairs through hexDigitValue and rejects odd-length text. The static initializer fills
 * every string table, the mode fields and hexDigits by passing each input through two XOR layers,
 * alt pair first. The codec methods depend on the messages and hexDigits it assigns.
 */
package com.ixtenor.codec;

public class HexCodec {
    /**
     * Holds five decoded strings, filled in states 3 through 7 of the static initializer.
     */
    public static final String[] decodedStrings;
    /**
     * initialMode, activeMode and defaultMode are set to 0, 1 and 0 in state 7 of the static
     * initializer, where defaultMode copies initialMode right after it is assigned.
     */
    private static int initialMode;
    private static int activeMode;
    public static int defaultMode;
    /**
     * extraStrings, moreStrings and splitStrings each get a two-entry array, filled in states 8-9,
     * 10-11 and 12-13 of the static initializer.
     */
    public static String[] extraStrings;
    public static String[] moreStrings;
    public static String[] splitStrings;
    /**
     * primaryText and secondaryText are set by the inner loop after state 13, primaryText on its
     * first pass and secondaryText on its second.
     */
    public static String primaryText;
    public static String secondaryText;
    /**
     * Sixteen lowercase digits indexed by nibble value 0 to 15, assigned last in the static
     * initializer just before its loop exits.
     */
    static char[] hexDigits;
    /**
     * Read at the start of toHex, fromHex, hexDigitValue and parseIntPair; the encoding, parsing
     * and validation paths described below run only while it is zero.
     */
    public static int fallbackFlag;
    /**
     * Four entries from states -1 through 2 of the static initializer: index 1 is the separator
     * pattern for parseIntPair, index 2 the prefix of the bad-digit message, index 3 the
     * odd-length message.
     */
    private static final String[] messages;
    /**
     * Read by toHex when it reaches the end of the input; with this and fallbackFlag both zero,
     * the buffer is returned there.
     */
    public static int appendTail;

    public static String toHex(byte[] data) {
        int tailFlag = appendTail;
        int fallback = fallbackFlag;
        // Capacity is exactly two chars per input byte, which is the final length on the ordinary
        // path.
        StringBuffer buffer = new StringBuffer(data.length * 2);
        int index = 0;
        int phase;
        // With fallbackFlag zero, phase starts at 1, so the first pass checks bounds before
        // reading data, and an empty array returns an empty string.
        if (fallback != 0) {
            phase = 0;
        } else {
            phase = 1;
        }
        while (true) {
            StringBuffer out;
            int code;
            // Phase 1 is the bounds check; phase 0 emits one byte's two digits and then sets phase
            // back to 1.
            if (phase != 0) {
                if (index < data.length) {
                    phase = 0;
                    continue;
                }
                out = buffer;
                code = fallback;
                if (tailFlag == 0) {
                    // With both flags zero, reaching the end of input returns the built text.
                    if (code == 0) return buffer.toString();
                } else {
                    out.append((char) code);
                }
            } else {
                // Masking with 240 keeps the high nibble after the byte widens to int, so negative
                // bytes work: -1 gives 240, shifted to 15, digit 'f'. For 0xAB the digits are
                // hexDigits[10] 'a' and hexDigits[11] 'b'.
                buffer.append(hexDigits[(data[index] & 240) >>> 4]);
                out = buffer;
                code = hexDigits[data[index] & 15];
                out.append((char) code);
            }
            index++;
            phase = 1;
        }
    }

    /**
     * Parses pairs of hex digits, high digit first, into one byte per pair.
     */
    public static byte[] fromHex(String text) {
        int fallback = fallbackFlag;
        int length = text.length();
        // length & 1 is 1 for odd lengths, which are rejected; otherwise size becomes half the
        // length, so "0aFF" yields two bytes.
        int size = length & 1;
        if (fallback == 0) {
            if (size != 0) {
                throw new IllegalArgumentException(messages[3]);
            }
            size = length / 2;
        }
        byte[] result = new byte[size];
        int srcIndex = 0;
        int dstIndex = 0;
        int phase;
        if (fallback != 0) {
            phase = 0;
        } else {
            phase = 1;
        }
        while (true) {
            if (phase != 0) {
                // The loop ends once every character has been consumed; an empty string returns an
                // empty array.
                if (srcIndex < length) {
                    phase = 0;
                    continue;
                }
                return result;
            }
            // The high digit is shifted four bits and ORed with the low digit; the byte cast wraps
            // values above 127, so "FF" becomes (byte) 255, which is -1, and "0a" becomes 10.
            result[dstIndex] = (byte) (
                    (hexDigitValue(text.charAt(srcIndex)) << 4)
                    | hexDigitValue(text.charAt(srcIndex + 1))
            );
            srcIndex += 2;
            dstIndex++;
            phase = 1;
        }
    }

    /**
     * Maps one digit of either case to 0..15 by testing three ranges in turn, reusing lower and
     * upper as the bounds of each test; any other char throws with messages[2] followed by the
     * char.
     */
    private static int hexDigitValue(char ch) {
        int fallback = fallbackFlag;
        int lower = 48;
        char upper = ch;
        if (fallback == 0) {
            // Digit range: the value is ch minus 48, so '7' gives 7. Chars below 48 go straight to
            // the setup for the next range.
            if (48 <= ch) {
                lower = ch;
                upper = '9';
                if (fallback == 0) {
                    if (lower <= upper) {
                        return ch - 48;
                    }
                    lower = 97;
                    upper = ch;
                }
            } else {
                lower = 97;
                upper = ch;
            }
        }
        // Lowercase range, tested as 97 <= ch and then ch <= 'f': 'c' gives 99 - 97 + 10 = 12.
        if (fallback == 0) {
            if (lower <= upper) {
                lower = ch;
                upper = 'f';
                if (fallback == 0) {
                    if (lower <= upper) {
                        return (ch - 97) + 10;
                    }
                    lower = 65;
                    upper = ch;
                }
            } else {
                lower = 65;
                upper = ch;
            }
        }
        // Uppercase range, tested as 65 <= ch and then ch <= 'F': 'B' gives 66 - 65 + 10 = 11,
        // while 'G' (71) fails the second test and reaches the throw.
        upperCheck: {
            if (fallback == 0) {
                // Here lower is 65 and upper is ch, so a char below 'A', such as a space, leaves
                // the block and reaches the throw.
                if (lower > upper) {
                    break upperCheck;
                }
                lower = ch;
                upper = 'F';
            }
            if (fallback != 0) {
                return lower + upper;
            }
            if (lower <= upper) {
                lower = ch - 65;
                upper = '\n';
                return lower + upper;
            }
        }
        throw new IllegalArgumentException(new StringBuilder(messages[2]).append(ch).toString());
    }

    /**
     * Returns a new two-element array {first, second}; missing, empty or non-numeric parts leave
     * their slot at 0, and parts after the second are ignored.
     */
    public static int[] parseIntPair(String text) {
        int fallback = fallbackFlag;
        int[] pair = new int[2];
        pair[0] = 0;
        int[] result = pair;
        if (fallback == 0) {
            result[1] = 0;
            // A null input returns {0, 0} without splitting.
            if (text == null) return result;
            int first = 0;
            int second = 0;
            // String.split treats messages[1] as a regular expression and drops trailing empty
            // parts.
            String[] parts = text.split(messages[1]);
            if (fallback == 0) {
                parsing:
                {
                    if (parts != null) {
                        int length = parts.length;
                        if (fallback == 0) {
                            if (length > 0) {
                                // length is reused as a flag: it is 1 when the first part is
                                // empty, so parsing is skipped and first stays 0.
                                length = parts[0].equals("") ? 1 : 0;
                                if (fallback == 0) {
                                    if (length == 0) {
                                        try {
                                            // A non-numeric first part falls back to 0 instead of
                                            // letting NumberFormatException escape.
                                            first = Integer.parseInt(parts[0]);
                                        } catch (Exception ex1) {
                                            first = 0;
                                        }
                                    }
                                    length = parts.length;
                                }
                            } else {
                                length = parts.length;
                            }
                        }
                        if (fallback == 0) {
                            // When split yields a single part, as with text that has no separator
                            // match, the result is {first, 0}.
                            if (length <= 1) break parsing;
                            length = parts[1].equals("") ? 1 : 0;
                        }
                        secondFailed:
                        {
                            Exception ex1;
                            if (fallback == 0) {
                                // An empty second part exits with second still 0.
                                if (length != 0) break parsing;
                                try {
                                    // The parsed number is held in length until it is copied into
                                    // second; a parse failure breaks out of secondFailed, so
                                    // second is reset to 0.
                                    length = Integer.parseInt(parts[1]);
                                } catch (Exception ex2) {
                                    ex1 = ex2;
                                    break secondFailed;
                                }
                            }
                            try {
                                second = length;
                                break parsing;
                            } catch (Exception ex2) {
                                ex1 = ex2;
                            }
                        }
                        second = 0;
                    }
                }
                pair[0] = first;
                pair[1] = second;
            }
            return pair;
        }
        return result;
    }

    /**
     * Returns the text's chars, XORing the only char with 0x6E when the text is exactly one char
     * long; longer or empty text comes back unchanged. The loop body runs once, because it returns
     * whenever the length is not 1.
     */
    private static char[] toCharsWithKey(String text) {
        char[] arr = text.toCharArray();
        int len;
        do {
            len = arr.length;
            if (len >= 2 || len == 0) {
                return arr;
            }
        } while (len == 0);
        arr[0] ^= 0x6E; // khóa 1 byte
        return arr;
    }

    /**
     * XORs each char with a key chosen by its position modulo 5, cycling through five values, and
     * returns the interned result; an empty array returns an empty string.
     */
    private static String decodeXorString(char[] arr) {
        int len = arr.length;
        int i = 0;
        if (len == 0) return "";
        do {
            // For example, position 7 uses 7 % 5 = 2, the third key, 0x32.
            switch (i % 5) {
                case 0:
                    arr[i] ^= 0x3E;
                    break;
                case 1:
                    arr[i] ^= 0x76;
                    break;
                case 2:
                    arr[i] ^= 0x32;
                    break;
                case 3:
                    arr[i] ^= 0x04;
                    break;
                default:
                    arr[i] ^= 0x6E;
            }
            i++;
        } while (i < len);
        // intern makes equal decoded strings share one instance.
        return new String(arr).intern();
    }

    /**
     * Same shape as toCharsWithKey with 0x7A as the single-char key; every call in the static
     * initializer applies this pair before the other.
     */
    private static char[] toCharsWithKeyAlt(String text) {
        char[] arr = text.toCharArray();
        int len;
        do {
            len = arr.length;
            if (len >= 2 || len == 0) {
                return arr;
            }
        } while (len == 0);
        arr[0] ^= 0x7A; // khóa 1 byte
        return arr;
    }

    /**
     * Same cycling XOR as decodeXorString with its own five keys; the last key, 0x7A, matches the
     * single-char key of toCharsWithKeyAlt.
     */
    private static String decodeXorStringAlt(char[] arr) {
        int len = arr.length;
        int i = 0;
        if (len == 0) return "";
        do {
            switch (i % 5) {
                case 0:
                    arr[i] ^= 0x26;
                    break;
                case 1:
                    arr[i] ^= 0x44;
                    break;
                case 2:
                    arr[i] ^= 0x2F;
                    break;
                case 3:
                    arr[i] ^= 0x1A;
                    break;
                default:
                    arr[i] ^= 0x7A;
            }
            i++;
        } while (i < len);
        return new String(arr).intern();
    }

    static {
        // giải mã các bảng chuỗi qua hai lớp XOR
        String[] buffers = new String[4];
        // index is the slot in buffers that receives the next decoded string; buffers starts with
        // four slots for the message table.
        int index = 0;
        String[] messageTable = null;
        String[] decodedTable = null;
        // state selects where the next string is stored: -1 to 2 fill messages, 3 to 7
        // decodedStrings, 8 to 13 the three two-entry tables, then an inner loop sets primaryText,
        // secondaryText and hexDigits.
        int state = -1;
        String input = "";
        decoding:
        while (true) {
            // Each pass decodes input through the alt layer here and the main layer below, and
            // every step resets input before continuing.
            String keyed = decodeXorStringAlt(toCharsWithKeyAlt(input));
            int mode;
            // This switch copies state into mode unchanged, and any value outside 0..13 becomes
            // -1, which happens only on the first pass.
            switch (state) {
                case 0:
                    mode = 0;
                    break;
                case 1:
                    mode = 1;
                    break;
                case 2:
                    mode = 2;
                    break;
                case 3:
                    mode = 3;
                    break;
                case 4:
                    mode = 4;
                    break;
                case 5:
                    mode = 5;
                    break;
                case 6:
                    mode = 6;
                    break;
                case 7:
                    mode = 7;
                    break;
                case 8:
                    mode = 8;
                    break;
                case 9:
                    mode = 9;
                    break;
                case 10:
                    mode = 10;
                    break;
                case 11:
                    mode = 11;
                    break;
                case 12:
                    mode = 12;
                    break;
                case 13:
                    mode = 13;
                    break;
                default:
                    mode = -1;
                    break;
            }
            String decoded = decodeXorString(toCharsWithKey(keyed));
            switch (mode) {
                case 0:
                    buffers[index] = decoded;
                    index = 2;
                    input = "";
                    state = 1;
                    continue;
                case 1:
                    buffers[index] = decoded;
                    index = 3;
                    input = "";
                    state = 2;
                    continue;
                case 2:
                    buffers[index] = decoded;
                    // After the fourth message string, the filled array is kept as messageTable
                    // and a new five-slot array is started.
                    messageTable = buffers;
                    buffers = new String[5];
                    index = 0;
                    input = "";
                    state = 3;
                    continue;
                case 3:
                    buffers[index] = decoded;
                    index = 1;
                    input = "";
                    state = 4;
                    continue;
                case 4:
                    buffers[index] = decoded;
                    index = 2;
                    input = "";
                    state = 5;
                    continue;
                case 5:
                    buffers[index] = decoded;
                    index = 3;
                    input = "";
                    state = 6;
                    continue;
                case 6:
                    buffers[index] = decoded;
                    index = 4;
                    input = "";
                    state = 7;
                    continue;
                case 7:
                    buffers[index] = decoded;
                    // The mode fields are set here, between the fifth decoded string and the
                    // two-entry tables.
                    decodedTable = buffers;
                    initialMode = 0;
                    activeMode = 1;
                    defaultMode = initialMode;
                    buffers = new String[2];
                    index = 0;
                    input = "";
                    state = 8;
                    continue;
                case 8:
                    buffers[index] = decoded;
                    index = 1;
                    input = "";
                    state = 9;
                    continue;
                case 9:
                    buffers[index] = decoded;
                    extraStrings = buffers;
                    buffers = new String[2];
                    index = 0;
                    input = "";
                    state = 10;
                    continue;
                case 10:
                    buffers[index] = decoded;
                    index = 1;
                    input = "";
                    state = 11;
                    continue;
                case 11:
                    buffers[index] = decoded;
                    moreStrings = buffers;
                    buffers = new String[2];
                    index = 0;
                    input = "";
                    state = 12;
                    continue;
                case 12:
                    buffers[index] = decoded;
                    index = 1;
                    input = "";
                    state = 13;
                    continue;
                case 13:
                    buffers[index] = decoded;
                    splitStrings = buffers;
                    // The inner loop runs twice: altState -1 stores primaryText, then altState 0
                    // stores secondaryText, sets hexDigits and leaves both loops.
                    String alt = "";
                    int altState = -1;
                    while (true) {
                        String altKeyed = decodeXorStringAlt(toCharsWithKeyAlt(alt));
                        int altMode;
                        switch (altState) {
                            case 0:
                                altMode = 0;
                                break;
                            default:
                                altMode = -1;
                                break;
                        }
                        String altDecoded = decodeXorString(toCharsWithKey(altKeyed));
                        switch (altMode) {
                            case 0:
                                secondaryText = altDecoded;
                                hexDigits = new char[]{
                                        '0', '1', '2', '3', '4', '5', '6', '7',
                                        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
                                };
                                // This is the only exit from the outer loop, so messages and
                                // decodedStrings below are assigned after every other table.
                                break decoding;
                            default:
                                primaryText = altDecoded;
                                alt = "";
                                altState = 0;
                                continue;
                        }
                    }
                default:
                    buffers[index] = decoded;
                    index = 1;
                    input = "";
                    state = 0;
                    continue;
            }
        }
        // The two final fields are assigned once, after the loop, from the tables it collected.
        messages = messageTable;
        decodedStrings = decodedTable;
    }
}
