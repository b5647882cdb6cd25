package com.ss.arison.multiple;

import android.view.ViewGroup;

import com.ss.aris.open.widget.ArisWidget;
import com.ss.arison.DefaultConfigTerminalLauncher;
import com.ss.berris.IAdvertising;
import com.ss.berris.TerminalHost;

/**
 * One terminal on the home screen with one widget above it. This build shows no ads.
 */
public abstract class BaseSingleTerminalLauncher extends DefaultConfigTerminalLauncher implements TerminalHost, IAdvertising {

    /**
     * Sets the home layout; it holds the drawer of the desk menu and an input_hint.
     */
    protected abstract void setContentView();

    @Override
    protected void setContentLayout() {
        // onContentViewSet looks views up in this layout, so it has to come after.
        setContentView();
        onContentViewSet();
    }

    /**
     * Sets the start text on the first start.
     */
    protected void applyInitialText() {
    }

    @Override
    protected boolean initialize() {
        // Only on the first start under the key "initial_text".
        if (config.isFirstTimeWith("initial_text")) {
            applyInitialText();
        }
        // The widget is attached before the rest of initialization runs.
        attachWidget(getCurrentWidget());
        return super.initialize();
    }

    /**
     * Shows the widget in the desk menu's widget place.
     */
    protected void attachWidget(ArisWidget widget) {
        ViewGroup container = findViewById(deskMenu.getWidgetContainerId());
        // Views already there are removed, so attaching again replaces the widget.
        container.removeAllViews();
        widget.onCreate(this, this);
        // The widget is given an empty value.
        container.addView(widget.getView(container, ""));
    }

    protected void showStatus(String status) {
        display(status);
    }

    @Override
    public boolean isAdEnabled() {
        return false;
    }
}
