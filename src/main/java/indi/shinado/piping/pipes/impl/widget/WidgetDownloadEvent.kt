/*
 * Wraps a single WidgetItem so it can be passed as an event.
 */
package indi.shinado.piping.pipes.impl.widget

import indi.shinado.piping.widgets.WidgetItem

class WidgetDownloadEvent(val widget: WidgetItem)
