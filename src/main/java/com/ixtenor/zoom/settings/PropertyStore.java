package com.ixtenor.zoom.settings;

import com.ixtenor.zoom.model.ZoomUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class PropertyStore {
    public boolean loadXml(String fileName) {
        FileInputStream fs;

        try {
            fs = new FileInputStream(fileName);
            properties.loadFromXML(fs);
        }
        catch (IOException ex) {
            return false;
        }

        return true;
    }

    public void setIfAbsent(String name, String value) {
        String target = properties.getProperty(name);
        if (target == null) {
            properties.setProperty(name, value);
        }
    }

    public void setProperty(String name, String value) {
        properties.setProperty(name, value);
    }

    public boolean isEnabled(String name) {
        String enabled = getString(name);
        return enabled != null &&
                ( enabled.equalsIgnoreCase(decode("\u0002KEn")) ||
                  enabled.equalsIgnoreCase(decode("\u000F\\C")) ||
                  enabled.equalsIgnoreCase(decode("\u0019W"))) ;
    }

    public int getInt(String name) {
        String value = getStringOrDefault(name, "");
        return Integer.parseInt(value);
    }

    public double getDouble(String name) {
        String value = getStringOrDefault(name, "");
        return Double.parseDouble(value);
    }

    public String getString(String name) {
        return getStringOrDefault(name, null);
    }

    public String getStringOrDefault(String name, String defValue) {
        String value = System.getenv(name);
        if (value != null && value.length() > 0) {
            return value;
        }

        value = properties.getProperty(name);
        if (value != null) {
            return value;
        }

        logWarning(name);
        return defValue;
    }

    public Properties getProperties() {
        return properties;
    }

    private Properties properties = new Properties();

    private void logWarning(String name) {
        ZoomUtils.log(decode("") + name);
    }

    // xor-masked string constants, keyed by position
    private static String decode(String s) {
        char[] cs = s.toCharArray();
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 96;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
