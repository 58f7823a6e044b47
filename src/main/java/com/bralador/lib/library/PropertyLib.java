package com.bralador.lib.library;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** A java.util.Properties file, read once. */
public class PropertyLib {
    private final Properties m_Properties = new Properties();

    public PropertyLib(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            m_Properties.load(in);
        } finally {
            in.close();
        }
    }

    /** The value of the key; "" when the file has none. */
    public String getString(String key) {
        return m_Properties.getProperty(key, "");
    }
}
