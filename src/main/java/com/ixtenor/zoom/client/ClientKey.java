/*
 * Holds a mapping server endpoint as a host and port. It is built from a host:port line or read
 * from and written to XML elements. It is tested by opening a TCP socket with a 500 ms connect
 * timeout.
 */
package com.ixtenor.zoom.client;

import com.ixtenor.zoom.xml.XmlReader;
import com.ixtenor.zoom.xml.XmlWriter;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.w3c.dom.Element;

/** A mapping server endpoint: host and port, written as host:port. */
public class ClientKey {
    private String host;
    /**
     * A ClientKey made with the no-argument constructor starts on port 20000 until readFrom sets a
     * port.
     */
    private int port = 20000;

    public ClientKey() {
    }

    public ClientKey(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /** a host:port line (port 20000 when left out); null for a bad line */
    public static ClientKey parse(String line) {
        if (line == null || line.trim().length() == 0) {
            return null;
        }
        // The split is on every colon, so "a:1:2" gives three parts and parse returns null.
        String[] parts = line.trim().split(":");
        try {
            // "db:7000" gives host db and port 7000, and "db" gets port 20000; a port like "x"
            // throws NumberFormatException, which becomes null.
            return parts.length == 1 ? new ClientKey(parts[0], 20000)
                : parts.length == 2 ? new ClientKey(parts[0], Integer.parseInt(parts[1])) : null;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /** whether a TCP connection to the server can be opened */
    public boolean isReachable() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), 500);
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            try {
                // Closing in finally releases the socket whether connect succeeded or failed; an
                // error from close is ignored.
                socket.close();
            } catch (IOException ex) {
            }
        }
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void readFrom(XmlReader reader, Element element) {
        host = reader.readString(element, "host");
        port = reader.readInt(element, "port");
    }

    public void writeTo(XmlWriter writer, Element element) {
        writer.addString(element, "host", host);
        writer.addInt(element, "port", port);
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
