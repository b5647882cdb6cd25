/*
 * Supplies the extended widget catalogue as WidgetEntry pairs of a numeric id and a drawable. The
 * getter builds a new list on each read, so edits to a returned list are not seen by later reads.
 * Entries are in display order, not id order; the first entry has id 7.
 */
package com.ss.aris

import com.ss.arison.widgets.WidgetEntry

object ExtraWidgetList {

    /**
     * Ids here overlap with BasicWidgetList (0, 2, 3, 4, 5, 8 and 9 occur in both), so an id alone
     * does not tell which list an entry came from.
     */
    val extraWidgets: ArrayList<WidgetEntry>
        get() = arrayListOf(
            WidgetEntry(7, R.drawable.c_widget_ironman2),
            WidgetEntry(0, R.drawable.c_widget_display),
            WidgetEntry(2, R.drawable.c_widget_matrix),
            WidgetEntry(3, R.drawable.c_widget_map),
            WidgetEntry(4, R.drawable.c_widget_notification),
            WidgetEntry(5, R.drawable.c_widget_ironman),
            WidgetEntry(16, R.drawable.c_widget_panther),
            WidgetEntry(8, R.drawable.world_map1),
            WidgetEntry(9, R.drawable.world_map2),
            WidgetEntry(10, R.drawable.world_map4),
            WidgetEntry(11, R.drawable.c_widget_coding),
            WidgetEntry(12, R.drawable.c_widget_terminal),
            WidgetEntry(13, R.drawable.c_widget_globe),
            WidgetEntry(14, R.drawable.c_widget_batman),
            WidgetEntry(15, R.drawable.c_widget_bat2),
            WidgetEntry(5, R.drawable.background_ironman_1),
            WidgetEntry(17, R.drawable.background_ironman_2),
            WidgetEntry(18, R.drawable.background_ironman_3),
            WidgetEntry(19, R.drawable.background_ironman_5),
            WidgetEntry(20, R.drawable.background_ironman_7),
            WidgetEntry(21, R.drawable.background_ironman_8),
            WidgetEntry(22, R.drawable.background_ironman_9),
            WidgetEntry(23, R.drawable.batman_suite_widget2),
            WidgetEntry(24, R.drawable.background_black_panther)
        )

}
