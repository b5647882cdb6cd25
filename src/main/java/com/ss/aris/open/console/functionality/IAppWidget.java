/*
 * Deprecated contract for picking app widgets, adding one by id and provider info or as a view,
 * and removing or clearing them.
 */
package com.ss.aris.open.console.functionality;

import android.appwidget.AppWidgetProviderInfo;
import android.view.View;

@Deprecated
public interface IAppWidget {

    void pickWidget();

    void addWidget(int id, AppWidgetProviderInfo info);

    void removeWidget(View hostView);

    void addWidget(View view);

    void clearWidgets();
}
