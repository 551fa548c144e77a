/*
 * Keeps one process-wide list of server keys, loaded from servers.txt in the home directory when
 * the class loads and written back by save. All public methods synchronize on the class. Readers
 * get copies through copyEntries, and writers change the contents through setEntries or
 * addEntries.
 */
package com.ixtenor.zoom.net;

import com.ixtenor.zoom.client.ClientKey;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.reader.io.CommentSkippingReader;
import com.ixtenor.zoom.runtime.SystemConfig;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EntryCache {

    private static String cacheFile;
    private static EntryList entries;

    private static String lookup;

    static {
        // Must be assigned before the next static block, which uses it as the fallback host;
        // static blocks run in source order.
        lookup = "localhost";
    }

    static {
        cacheFile = ZoomUtils.
            resolveAgainstHome("servers.txt");
        entries = new EntryList();
        // Lines are collected until readDataLine gives one that ZoomUtils.isBlank accepts; any
        // IOException, including a missing file, resets the list to the single entry localhost on
        // port 20000.
        try (CommentSkippingReader in = new CommentSkippingReader(cacheFile)) {
            List<String> lines = new ArrayList<String>();
            for (;;) {
                String line = in.readDataLine();
                if (ZoomUtils.isBlank(line)) {
                    break;
                }
                lines.add(line);
            }
            addEntries(lines);
        } catch (IOException ex) {
            entries.clear();
            entries.add(new ClientKey(lookup, 20000));
        }
    }

    /**
     * Adds at most SystemConfig.getRevision() keys per call, counting only lines that
     * ClientKey.parse accepts: with a limit of 2 and items "a", "bad", "b", "c", where "bad" can't
     * be parsed, only a and b are added. A limit of zero or less adds nothing.
     */
    public synchronized static void addEntries(List<String> items) {
        int limit = SystemConfig.getRevision();
        for (String item : items) {
            if (limit <= 0) {
                break;
            }
            ClientKey key = ClientKey.parse(item);
            if (key != null) {
                entries.add(key);
                limit--;
            }
        }
    }

    public synchronized static void save() {
        boolean save;
        save = Connection.verbose;
        try (FileWriter writer = new FileWriter(cacheFile)) {
            // Writes at most the first min(size, revision) entries, one per line, overwriting the
            // file; write errors are logged, not thrown.
            int limit = Math.min(entries.size(), SystemConfig.getRevision());
            for (int index = 0; index < limit;) {
                ClientKey key = entries.get(index);
                writer.write(key.toString() + ZoomUtils.getLineSeparator());
                index++;
                if (save) {
                    return;
                }
                if (!save) {
                    continue;
                }
            }
            writer.flush();
        } catch (IOException ex) {
            Logger.getLogger(EntryCache.class.getName()).
                log(Level.SEVERE, null, ex);
        }
    }

    public synchronized static boolean anyAvailable() {
        boolean save;
        save = Connection.verbose;
        // An empty list gives false without checking any entry; otherwise entries are checked in
        // list order.
        if (ZoomUtils.isEmpty(entries)) {
            return false;
        }
        for (Iterator it = entries.iterator(); it.hasNext();) {
            ClientKey entry = (ClientKey) it.next();
            boolean result = entry.isReachable();
            if (save) {
                return result;
            }
            if (result) {
                return true;
            }
            if (save) {
                break;
            }
        }
        return false;
    }

    /**
     * Returns a new list holding the same ClientKey objects, so callers can add or remove entries
     * without changing the cache.
     */
    public synchronized static EntryList copyEntries() {
        EntryList copy = new EntryList();
        copy.addAll(entries);
        return copy;
    }

    public synchronized static void setEntries(EntryList toCopy) {
        entries.clear();
        entries.addAll(toCopy);
    }
}
