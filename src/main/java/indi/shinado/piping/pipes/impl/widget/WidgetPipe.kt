/*
 * Presents stored widget records as searchable pipe items and lets them be removed. load reads
 * every WidgetItem row from the database and adds each one as a Pipe whose executable is a PRI
 * string built from the widget's package and an empty second part. removeWidget finds the
 * result-map entry for a pipe, looks up the matching database row by package, clears the
 * applied-widget setting if it refers to that widget, and then deletes both the map item and the
 * row. Running a pipe or asking for its output just echoes its executable string.
 */
package indi.shinado.piping.pipes.impl.widget

import com.activeandroid.query.Select
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.pipes.search.SearchablePipe
import com.ss.aris.open.pipes.search.translator.AbsTranslator
import indi.shinado.piping.settings.InternalConfigs
import indi.shinado.piping.widgets.WidgetItem
import org.greenrobot.eventbus.EventBus

class WidgetPipe(id: Int) : SearchablePipe(id) {

    fun addWidget(widget: WidgetItem){
        putItemInMap(Pipe(id, widget.name, PRI(widget.pkg, "").toString()))
    }

    /**
     * Returns true only when all of these hold: the entry exists and is not empty, its first
     * pipe's executable parses as a PRI, and a row with that package exists. In every other case
     * nothing is changed.
     */
    fun removeWidget(pipe: Pipe): Boolean {
        resultMap[pipe.executable]?.let {
            if(it.isEmpty())return false

            val first = it.first()
            val pri = PRI.parse(first.executable) ?: return false
            val item = Select().from(WidgetItem::class.java)
                    .where("cPackage = ?", pri.head)
                    .executeSingle<WidgetItem>()

            item?.let {
                val config = InternalConfigs(context)
                // If the removed widget is the one currently applied, the stored id is reset to -1
                // and an apply event carrying null is posted.
                if (config.widgetId == it.serverId) {
                    config.widgetId = -1
                    EventBus.getDefault().post(WidgetApplyEvent(null))
                }

                removeItemInMap(first)
                it.delete()
                return true
            }

        }
        return false
    }

    override fun acceptInput(pipe: Pipe?, text: String?, previousPipes: Pipe.PreviousPipes?, callback: BasePipe.OutputCallback?) {
        // The pipe's executable becomes the head and the typed text the second part, so the output
        // is a PRI string aimed at this widget.
        val pri = PRI(pipe?.executable, text)
        callback?.onOutput(pri.toString())
    }

    override fun execute(pipe: Pipe) {
        getOutput(pipe, consoleCallback)
    }

    /**
     * Only value is used for the lookup, and key is ignored. The first pipe stored under that
     * value is returned, or null if there is none.
     */
    override fun getByValue(value: String?, key: String?): Pipe? {
        return resultMap[value]?.firstOrNull()
    }

    override fun getOutput(pipe: Pipe?, callback: BasePipe.OutputCallback?) {
        callback?.onOutput(pipe?.executable ?: "")
    }

    override fun load(translator: AbsTranslator?, callback: BasePipe.OnItemsLoadedListener?, loadFlag: Int) {
        Select().from(WidgetItem::class.java).execute<WidgetItem>().forEach {
            addWidget(it)
        }
        callback?.onItemsLoaded(this, loadFlag)
    }

}
