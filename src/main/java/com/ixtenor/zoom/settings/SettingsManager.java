package com.ixtenor.zoom.settings;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.model.ZoomUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public final class SettingsManager {
    private static PropertyStore store;
    public static boolean dirty;

    private static final String[] encodedStrings = {

        decode(prepare("*M*;\u00087O-a\u00194D")),
        decode(prepare("")),

    };

    public static synchronized boolean isEnabled(String name) {
        return store.isEnabled(name);
    }

    public static synchronized int getInt(String name) {
        return store.getInt(name);
    }

    public static synchronized double getDouble(String name) {
        return store.getDouble(name);
    }

    public static synchronized  String getString(String name) {
        return store.getString(name);
    }

    public static synchronized void setProperty(String name, String value) {
        store.setProperty(name, value);
    }

    public static synchronized void save() throws IOException {
        boolean d = dirty;
        FileOutputStream fs;

        fs = new FileOutputStream(ZoomUtils.resolveAgainstHome(encodedStrings[0]));
        try {
            store.getProperties().storeToXML(fs, encodedStrings[1]);
        } finally {
            fs.close();
        }

        if (TreeNode.instanceCount != 0) dirty = !d;
    }

    // initialize settings
    static {
        store = new PropertyStore();
        store.loadXml(ZoomUtils.resolveAgainstHome(encodedStrings[0]));
        store.loadXml(ZoomUtils.resolveAgainstHome(decode(prepare(""))));

        store.setIfAbsent(decode(prepare("=M<:\u0006")), decode(prepare("?I2<\u0004")));
        store.setIfAbsent(decode(prepare("*]8)\u0008!\u0006.=\u000e1A<&\u0015")), "");
        store.setIfAbsent(decode(prepare("=I*.O)I*'")), decode(prepare("=I*.")));
        store.setIfAbsent(decode(prepare(":@+!\nwZ;.\u0005*")), decode(prepare("h\u0018n\u007fQi")));
        store.setIfAbsent(decode(prepare("*]8)\u0008!\u0006?,\u0002<X*")), decode(prepare("wN?<\u0015(\u0004p)\u0010u\u00068.\u0012-Ira\u00078\u0004p,\u0012?I-;\u0000u\u0006-*\u0010")));
        store.setIfAbsent(decode(prepare("*]8)\u0008!\u0006-*\u0010)Z<")), decode(prepare("wK-)\u0000*\\?`O(]?#Mw[;>NwX,-")));
        store.setIfAbsent(decode(prepare("*]8)\u0008!\u00068 \u0013+M(")), decode(prepare("\u0006\u0019p)\u0000*\\/`>k\u00068.\u0012-Y")));
        store.setIfAbsent(decode(prepare("#G1\"O4I&")), decode(prepare("h\u001e")));
        store.setIfAbsent(decode(prepare("#G1\"O4A0")), decode(prepare("\u0009")));
        store.setIfAbsent(decode(prepare("#G1\"O+I*&\u000e")), decode(prepare("k\u0006n")));
        store.setIfAbsent(decode(prepare("+M?+O>I.")), decode(prepare("\n")));
        store.setIfAbsent(decode(prepare("*M,9\u0004+\u0006+!\u0008!\u0006= \u000c4I0+")), "");
        store.setIfAbsent(decode(prepare("*M,9\u0004+\u0006)&\u000f=G)<O:G3\"\u00007L")), "");
        store.setIfAbsent(decode(prepare("-@+\"\u0003wK19\u0004+I9*")), decode(prepare("-Z+*")));
        store.setIfAbsent(decode(prepare("-@+\"\u0003wA0<\u0004+\\7 \u000f")), decode(prepare("?I2<\u0004")));
        store.setIfAbsent(decode(prepare("-@+\"\u0003wL;#\u0004-A1!")), decode(prepare("?I2<\u0004")));
        store.setIfAbsent(decode(prepare("")), "");
        store.setIfAbsent(decode(prepare("=Z?8O<F:<")), decode(prepare("-Z+*")));
        store.setIfAbsent(decode(prepare("")), "");
        store.setIfAbsent(decode(prepare("")), "");
        store.setIfAbsent(decode(prepare("=Z?8O8L??\u00156Z-")), decode(prepare("-Z+*")));
        store.setIfAbsent(decode(prepare(":G0<\u00047[+<O-@,*\u00121G2+")), decode(prepare("\n")));
        store.setIfAbsent(decode(prepare("<P. \u0013-\u0006-*\u00118Z?;\u000e+")), decode(prepare("\u0005\\")));
        store.setIfAbsent(decode(prepare("")), "");
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
    }

    // single-character strings carry an extra mask on their only char
    private static char[] prepare(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x61;
        }
        return cs;
    }

    // xor-masked string constants, keyed by position
    private static String decode(char[] cs) {
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 89;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 97;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
