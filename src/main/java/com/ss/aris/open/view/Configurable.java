package com.ss.aris.open.view;

import java.util.List;

/**
 * A part (a widget) whose settings can be edited in a settings screen.
 */
public interface Configurable {

    String provideConfigName();

    List<ConfigItem> provideConfigurations();

    /**
     * Called with the edited item, its value as text.
     */
    void onConfigChanged(ConfigItem item);
}
