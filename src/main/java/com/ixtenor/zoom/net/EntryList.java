/*
 * ArrayList of ClientKey values; one constructor starts it holding a single key.
 */
package com.ixtenor.zoom.net;

import com.ixtenor.zoom.client.ClientKey;

import java.util.ArrayList;

public class EntryList extends ArrayList<ClientKey> {

    public EntryList() {
    }

    public EntryList(ClientKey key) {
        add(key);
    }
}
