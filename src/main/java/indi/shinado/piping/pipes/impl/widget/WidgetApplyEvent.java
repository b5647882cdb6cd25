/*
 * Carries one WidgetItem. The item is set once in the constructor, and the final field keeps that
 * reference fixed for the event's lifetime.
 */
package indi.shinado.piping.pipes.impl.widget;

import indi.shinado.piping.widgets.WidgetItem;

public final class WidgetApplyEvent {
    private final WidgetItem widgetItem;
    public WidgetApplyEvent(WidgetItem widgetItem){
        this.widgetItem = widgetItem;
    }

    public final WidgetItem getWidgetItem() {
        return widgetItem;
    }
}
