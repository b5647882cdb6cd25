package com.ss.aris.open.view;

import java.io.Serializable;

/**
 * One setting of a configurable part: its name, key, value as text and kind (1 text, 2 switch,
 * 3 colour, 4 percent, 6 one of selections).
 */
public class ConfigItem implements Serializable {

    public String displayName;
    public String key;
    /**
     * Kept as text for every type, a switch or colour too.
     */
    public String value;
    public int type;
    /**
     * Read for type 6.
     */
    public String[] selections;
    public boolean isEnabled = true;

    public ConfigItem() {
    }

    public ConfigItem(String displayName, String key, String value, int type) {
        this.displayName = displayName;
        this.key = key;
        this.value = value;
        this.type = type;
    }
}
