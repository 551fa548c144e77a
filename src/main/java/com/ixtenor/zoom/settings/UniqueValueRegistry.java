/*
 * Funnels every caller through one static UniqueValueMap, synchronizing each addIfAbsent call.
 */
package com.ixtenor.zoom.settings;

public class UniqueValueRegistry {
    public static synchronized boolean addIfAbsent(String key, String value) {
        return registry.addIfAbsent(key, value);
    }

    private static UniqueValueMap registry = new UniqueValueMap();
}
