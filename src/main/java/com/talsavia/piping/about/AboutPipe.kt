/*
 * Runs an action pipe that opens AboutFragment inside a TerminalActivity when invoked with the
 * console callback, and otherwise just writes "about" to the given callback.
 */
package com.talsavia.piping.about

import com.talsavia.piping.terminal.TerminalActivity
import com.ss.aris.open.pipes.BasePipe
import com.ss.common.base.BaseTerminalActivity
import com.ss.aris.open.pipes.action.SimpleActionPipe
import com.ss.aris.open.pipes.entity.Pipe

class AboutPipe(id: Int) : SimpleActionPipe(id) {
    override fun doExecute(pipe: Pipe?, callback: BasePipe.OutputCallback?) {
        // A null callback takes the else branch and outputs nothing.
        if (callback == consoleCallback) {
            BaseTerminalActivity.launch(context, TerminalActivity::class.java, AboutFragment::class.java, null, 0)
        } else {
            callback?.onOutput("about")
        }

    }

    override fun getDisplayName(): String {
        return "About"
    }
}
