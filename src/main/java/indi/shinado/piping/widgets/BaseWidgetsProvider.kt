/*
 * Keeps a map from package name to a live ArisWidget. At construction the map is filled from every
 * stored WidgetItem, and a built-in web widget is then added under a fixed key. Each item is
 * loaded through WidgetsLoader, and items whose widget cannot be created are left out. getWidget
 * parses its input as a PRI and returns the widget registered for its head, or null.
 */
package indi.shinado.piping.widgets

import android.content.Context
import com.activeandroid.query.Select
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.widget.ArisWidget
import indi.shinado.piping.widgets.impl.WebWidget

open class BaseWidgetsProvider(private val context: Context) {

    protected val widgets = HashMap<String, ArisWidget>()

    init {
        loadWidgets()
        // Because this runs after loading, the built-in entry replaces any stored widget that has
        // the same key.
        registerDefaultWidgets()
    }

    private fun loadWidget(context: Context, item: WidgetItem): ArisWidget? {
        val loader = WidgetsLoader(context, item)
        loader.load()
        return loader.createWidget()
    }

    private fun registerDefaultWidgets() {
        widgets["admin.ss.web"] = WebWidget()
    }

    private fun loadWidgets() {
        //from db
        val widgetItems = Select().from(WidgetItem::class.java).execute<WidgetItem>()
        widgetItems.forEach {
            loadWidget(context, it)?.let { widget ->
                widgets[it.pkg] = widget
            }
        }
    }

    fun addWidget(widget: WidgetItem) {
        loadWidget(context, widget)?.let {
            widgets[widget.pkg] = it
        }
    }

    fun hasWidget(head: String): Boolean {
        return widgets[head] != null
    }

    fun getWidget(input: String): ArisWidget? {
        PRI.parse(input)?.apply {
            return widgets[head]
        }

        return null
    }
}
