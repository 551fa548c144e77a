package com.ixtenor.zoom.connection;

import com.ixtenor.zoom.client.ClientKey;
import com.ixtenor.zoom.net.EntryCache;
import com.ixtenor.zoom.net.EntryList;
import com.ixtenor.zoom.settings.SettingsManager;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.rules.TemporaryFolder;

import stubs.mapserver.MapServer;

/**
 * Test helper: the stand-in mapping server on a free port of this machine, with the jobs folder and the
 * server list pointing at it.
 */
public class LocalMapServer {

    public interface Body {
        void run() throws Exception;
    }

    /** Runs the body on a daemon thread until it throws, as it does once its socket is closed. */
    public static void serve(Body body) {
        Thread thread = new Thread(() -> {
            try {
                body.run();
            } catch (Exception e) {
                // socket closed
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public static ServerSocket start(TemporaryFolder dir) throws IOException {
        SettingsManager.setProperty("data.path", dir.newFolder("jobs").getPath());
        ServerSocket socket = new ServerSocket(0);
        MapServer server = new MapServer(dir.newFolder("server"));
        serve(() -> server.serve(socket));
        EntryCache.setEntries(new EntryList(new ClientKey("localhost", socket.getLocalPort())));
        return socket;
    }
}
