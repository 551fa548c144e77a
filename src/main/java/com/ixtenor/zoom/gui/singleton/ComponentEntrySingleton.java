/*
 * A static facade over one shared ComponentEntry created at class load, with every method
 * delegating to it. getSet returns that map's live key set, so removing a name from the set
 * removes its entry from the registry.
 */
package com.ixtenor.zoom.gui.singleton;

import java.awt.Component;
import java.util.Set;

public final class ComponentEntrySingleton {
    public static void register(Component component) {
        entry.register(component);
    }

    public static void register(String name, Component component) {
        entry.register(name, component);
    }

    public static boolean unregister(Component component) {
        return entry.unregister(component);
    }

    public static Component getComponent(String name) {
        return entry.getComponent(name);
    }

    public static String getName(Component component) {
        return entry.getName(component);
    }

    public static Set<String> getSet() {
        return entry.getName2Component().keySet();
    }

    private static ComponentEntry entry = new ComponentEntry();
}
