package com.ixtenor.zoom.settings;

import com.ixtenor.zoom.composite.TreeNode;
import com.ixtenor.zoom.model.ZoomUtils;

import java.io.FileOutputStream;
import java.io.IOException;

public final class SettingsManager {
    private static PropertyStore store;
    public static boolean dirty;

    private static final String[] encodedStrings = {

        decode(prepare("")),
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
        store.getProperties().storeToXML(fs, encodedStrings[1]);

        if (TreeNode.instanceCount != 0) dirty = !d;
    }

    // initialize settings
    static {
        store = new PropertyStore();
        store.loadXml(ZoomUtils.resolveAgainstHome(encodedStrings[0]));
        store.loadXml(ZoomUtils.resolveAgainstHome(decode(prepare(""))));

        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), "");
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), "");
        store.setIfAbsent(decode(prepare("")), "");
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), "");
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), "");
        store.setIfAbsent(decode(prepare("")), "");
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
        store.setIfAbsent(decode(prepare("")), decode(prepare("")));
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
