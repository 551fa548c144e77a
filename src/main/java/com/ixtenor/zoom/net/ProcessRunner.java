/*
 * Starts and stops a local server process, using whether localhost answers on port 20000 to decide
 * if one is already running. start launches the configured command and sends its output and error
 * streams to server.out and server.err in the home directory on background threads. stop can end
 * only a process that this class launched.
 */
package com.ixtenor.zoom.net;

import com.ixtenor.zoom.client.ClientKey;
import com.ixtenor.zoom.model.ZoomUtils;
import com.ixtenor.zoom.settings.SettingsManager;
import com.ixtenor.zoom.stream.StreamDumpTask;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessRunner {

    private static Process process;
    private static ClientKey monitor;

    private static final String[] strings = new String[]{
        "unix", ".command", "server.", "server.err", "server.out", "windows", "localhost"};

    static {
        monitor = new ClientKey(strings[6], 20000);
    }

    public static boolean isAvailable() {
        return monitor.isReachable();
    }

    public static boolean start() {
        if (isAvailable()) {
            return true;
        }
        try {
            // The setting key is "server.windows.command" on Windows and "server.unix.command"
            // elsewhere; a blank setting means no server can be started, so false is returned.
            String runner = SettingsManager.getString(
                strings[2] + (ZoomUtils.isWindows()
                ? strings[5]
                : strings[0]) + strings[1]);
            if (ZoomUtils.isBlank(runner)) {
                return false;
            }
            process = Runtime.getRuntime().exec(runner);
            // Each stream gets its own thread, so the process can keep writing output while it
            // runs.
            new Thread(new StreamDumpTask(
                process.getInputStream(),
                ZoomUtils.resolveAgainstHome(strings[4]))).start();
            new Thread(new StreamDumpTask(
                process.getErrorStream(),
                ZoomUtils.resolveAgainstHome(strings[3]))).start();
            return true;
        } catch (IOException ex) {
            Logger.getLogger(ProcessRunner.class.getName()).log(Level.SEVERE, null, ex);
        }
        return false;
    }

    public static boolean stop() {
        if (!isAvailable()) {
            return true;
        }
        // A server that is reachable but wasn't launched here can't be stopped, so false is
        // returned.
        if (process == null) {
            return false;
        }
        process.destroy();
        process = null;
        return true;
    }
}
