/*
 * Builds a new list of nine widget entries on every read, each pairing a numeric id with a
 * drawable resource. Callers get their own copy, so changes to it never reach later reads.
 */
package com.ss.aris

import com.ss.arison.widgets.WidgetEntry

object BasicWidgetList {

    val basicWidgets: ArrayList<WidgetEntry>
        get() =
            arrayListOf(
                WidgetEntry(0, R.drawable.b_widget_folder),
                WidgetEntry(1, R.drawable.b_widget_hud),
                WidgetEntry(2, R.drawable.b_widget_w),
                WidgetEntry(3, R.drawable.b_widget_camo),
                WidgetEntry(4, R.drawable.b_widget_edex),
                WidgetEntry(5, R.drawable.b_widget_text),
                WidgetEntry(6, R.drawable.b_widget_h2d),
                WidgetEntry(8, R.drawable.b_widget_folder),
                WidgetEntry(9, R.drawable.b_widget_termux)

            )

}
