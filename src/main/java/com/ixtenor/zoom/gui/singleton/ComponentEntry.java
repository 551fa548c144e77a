/*
 * Keeps a name-to-component registry in a HashMap, where a name registered again replaces the
 * earlier component. Lookups by name are direct. Reverse lookups in getName and unregister scan
 * the keys and compare by identity, not equals. The static counter is shared by every instance and
 * by main.
 */
package com.ixtenor.zoom.gui.singleton;

import com.ixtenor.zoom.composite.TreeNode;

import java.awt.Component;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 登记每个组件.
 */
public class ComponentEntry {
    public ComponentEntry() {
    }

    /**
     * 登记组件(名字对应组件)
     */
    public void register(Component component) {
        // The key is the component's own getName(); HashMap accepts a null key, so components
        // without a name share one entry.
        register(component.getName(), component);
    }

    public void register(String name, Component component) {
        // Overwrites any component already under this name; a null component is stored as given.
        components.put(name, component);
    }

    /**
     * Returns false when the scan in getName finds no key for this exact instance.
     */
    public boolean unregister(Component component) {
        String name = getName(component);
        if (name == null) {
            return false;
        }
        components.remove(name);
        return true;
    }

    public Component getComponent(String name) {
        return components.get(name);
    }

    /**
     * A linear scan over the keys, so its cost grows with the number of entries.
     */
    public String getName(Component component) {
        // a non-zero counter stops the search after the first key
        int flag = counter;
        Set<String> keySet = components.keySet();
        for (String key : keySet) {
            if (getComponent(key) == component) {
                return key;
            }
            if (flag != 0) {
                break;
            }
        }
        if (TreeNode.state != 0) {
            flag++;
            counter = flag;
        }
        return null;
    }

    /**
     * Returns the live map, not a copy, so changes made through it change the registry.
     */
    public Map<String, Component> getName2Component() {
        return components;
    }

    private Map<String, Component> components = new HashMap<String, Component>();

    /**
     * Exercises register and unregister with a null component and a ProbeComponent, then prints
     * each key and value.
     */
    public static void main(String[] args) {
        int flag = counter;
        ComponentEntry componentEntry = new ComponentEntry();
        ProbeComponent probeComponent = new ProbeComponent();
        componentEntry.register("", null);
        componentEntry.register("", probeComponent);
        componentEntry.unregister(probeComponent);
        Set<String> keySet = componentEntry.components.keySet();
        for (String s : keySet) {
            if (flag != 0) {
                break;
            }
            System.out.println(s + "" + (componentEntry.getComponent(s) == null ? lookupStrings[0] : componentEntry.getComponent(s) == probeComponent ? "" : ""));
        }
        System.out.println(lookupStrings[1]);
        Collection<Component> values = componentEntry.components.values();
        for (Component value : values) {
            System.out.println(value == null ? lookupStrings[0] : value == probeComponent ? "" : "");
            if (flag != 0) {
                break;
            }
        }
    }

    private static final String[] lookupStrings;

    static {
        String[] decodeBuffer = new String[2];
        decodeBuffer[0] = converterString("");
        decodeBuffer[1] = converterString("");
        lookupStrings = decodeBuffer;
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String converterString(String paramString) {
        char[] arrayOfChar = paramString.toCharArray();
        int i = 0;
        if (arrayOfChar.length > 0) do {
            int key;
            switch (i % 5) {
                case 0: {
                    key = 56;
                    break;
                }
                case 1: {
                    key = 51;
                    break;
                }
                case 2: {
                    key = 53;
                    break;
                }
                case 3: {
                    key = 98;
                    break;
                }
                default: {
                    key = 100;
                    break;
                }
            }
            arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
        }
        while (++i < arrayOfChar.length);
        return new String(arrayOfChar).intern();
    }

    /**
     * Public and static, so any instance, main and outside code all read and write the same value.
     */
    public static int counter;
}
