/*
 * Reuses BaseViewLoader for a console item; it differs only by reporting the .csl extension
 * through the extension property.
 */
package com.talsavia.piping.console

import android.content.Context
import com.talsavia.piping.provider.BaseViewLoader
import com.ss.aris.open.widget.IResource
import indi.shinado.piping.addons.console.ConsoleItem

class ConsoleViewLoader(context: Context, item: ConsoleItem) : BaseViewLoader(context, item),
    IResource {

    override val extension: String get() {
        return ".csl"
    }

}
