/*
 * Registers the display-settings widget and the basic status widget in the provider's widget map
 * under their string keys.
 */
package com.talsavia.piping.ariswidget;

import android.content.Context;

import indi.shinado.piping.widgets.BaseWidgetsProvider;

public class WidgetProvider extends BaseWidgetsProvider
{
    public WidgetProvider(Context context)
    {
        super(context);
        getWidgets().put("com.ss.aris.config.display", new DisplayConfigWidget());
        getWidgets().put("com.ss.basic.widget", new BasicWidget());
    }
}
