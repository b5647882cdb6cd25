/*
 * Turns the alias launcher into a terminal-style home screen. It picks the IO helper, result view
 * and pipe loader, adds default alias pipes, and echoes each executed pipe as a formatted command
 * line. The templates are read from config in initialize and filled with time, date and pipe
 * fields by formatPipeOutput and formatConsoleOutput; buildPipeChain then joins them along the
 * pipe's previous links. onEnter echoes that chain, hands execution to the superclass, schedules
 * the empty-results display and logs analytics. Auto input comes from preferences and EventBus
 * events and types the next configured line whenever results or nothing are displayed.
 */
package com.ss.arison

import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Toast

import com.talsavia.piping.home.z.result.ConfigurableResultView
import com.ss.aris.open.console.text.OnTypingFinishCallback
import com.ss.aris.open.pipes.entity.Instruction
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.aris.open.results.IResultView
import com.ss.aris.open.util.Logger
import com.ss.aris.open.util.TimeUtil
import com.ss.arison.result.horizontal.ResultViewChangedEvent
import com.ss.arison.events.AutoInputEnabledEvent
import com.ss.arison.events.AutoInputEvent
import com.ss.arison.events.UserNameChangedEvent
import com.ss.berris.BaseAliasLauncher
import com.ss.berris.IAdvertising
import com.ss.berris.IEnter
import com.ss.berris.impl.ButtonConfig
import general.analystics.Analystics

import indi.shinado.piping.bridge.IInstantRun
import indi.shinado.piping.console.IOHelper
import indi.shinado.piping.console.InputMethodIOHelper
import indi.shinado.piping.console.KeyboardIOHelper
import indi.shinado.piping.core.DefaultPipesLoader
import indi.shinado.piping.pipes.IPipesLoader
import indi.shinado.piping.pipes.SystemInfo
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.greenrobot.eventbus.Subscribe

abstract class BaseTerminalLauncher : BaseAliasLauncher(), IInstantRun, PipeNotifier {

    /**
     * When true, inputInitText wraps the init text in a PRI headed by ADMIN_INIT_DISPLAY before
     * typing it.
     */
    private var adminInitDisplay: Boolean = false

    protected fun getPipeChain(pipe: Pipe?): String {
        return buildPipeChain(pipe)
    }

    private var autoInputEnabled: Boolean = false
    /**
     * Position of the next auto-input line; it only grows, is taken modulo the array size, and is
     * reset to 0 when new lines arrive.
     */
    private var autoInputIndex: Int = 0
    /**
     * Per-pipe echo template with $s, $t, $T, $p, $n and $c placeholders; when empty,
     * buildPipeChain returns "" and onEnter echoes nothing.
     */
    private var executingString = ""
    /**
     * Template for the head of an echoed chain, with $t and $T placeholders.
     */
    private var consoleOutput: String = ""
    /**
     * Pauses auto input without changing the autoInput preference; typeNextAutoInput needs both
     * flags set.
     */
    private var typingEffectEnabled = true

    override fun updateInstantRuns() {
        pipeManager.getBasePipeById(5).refresh()
    }

    override fun setTextSize(size: Int) {
        super.setTextSize(size)
        if (inputDisplayHint != null) inputDisplayHint!!.textSize = size.toFloat()
    }

    override fun setInputType(types: Int) {
        inputField?.inputType = types
    }

    fun reconnectIO() {
        // Rebinds the IO helper to the activity's root content view and console helper, for
        // example after disconnectIO suspended it.
        ioHelper?.initialize(this, findViewById(android.R.id.content), consoleHelper)
    }

    fun getTextColor(): Int {
        return config.getBaseTextColor()
    }

    /**
     * Splitting an empty preference on "\n" still gives one empty string, so this array always has
     * at least one element and the modulo in typeNextAutoInput has a non-zero divisor.
     */
    private var autoInputLines: Array<String> = emptyArray()

    override fun onResume() {
        super.onResume()
        startTicking()
    }

    override fun onPause() {
        super.onPause()

        stopTicking()
        Logger.d("DefaultLauncher", "hide input on pause")
    }

    override fun initialize(): Boolean {
        val result = super.initialize()

        // Both templates are read only here, so config changes reach buildPipeChain only after
        // initialize runs again.
        executingString = loadExecutingString()
        consoleOutput = loadConsoleOutput()

        return result
    }

    fun doPostResume(skipKeyboard: Boolean) {
        if (!skipKeyboard && config.isShowKeyboardOnResume()) {
            Logger.d("DefaultLauncher", "show input on resume")
            showKeyboardDelayed()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These preference values are later overridden by AutoInputEnabledEvent and
        // AutoInputEvent.
        autoInputEnabled = config.getBooleanPref("autoInput", false)
        autoInputLines = config.getStringPref("autoInputString", "").split("\n").toTypedArray()
    }

    override fun addDefaultPipes() {
        // The resource flag selects a minimal set of two aliases; otherwise the alias ids come
        // from a semicolon-separated string resource.
        val useSimpleResults = resources.getBoolean(R.bool.use_simple_results)

        if (useSimpleResults) {
            addAliasById(10)
            addAliasById(19)
        } else {
            val defaultPlugins = getString(R.string.default_plugins_in_folder)
            val ids = defaultPlugins.split(";").toTypedArray()
            for (id in ids) {
                try {
                    // An entry that is not an integer, such as the empty piece from a trailing
                    // semicolon ("1;2;" splits into "1", "2", ""), is logged and skipped so the
                    // other ids still load.
                    addAliasById(Integer.parseInt(id))
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                }
            }

            // Takes the default pipe of base pipe 78 and sets its executable and display name
            // before registering it as an alias.
            val internalShell = pipeManager.getBasePipeById(78).defaultPipe
            internalShell.executable = "/storage/emulated/0/DCIM/Camera"
            internalShell.displayName = "/Camera"
            addAliasPipe(internalShell)

            // The superclass defaults are added only in the full mode, not with simple results.
            super.addDefaultPipes()
        }
    }

    override fun onBackKeyPressed(): Boolean {
        val io = ioHelper
        // With the keyboard helper, back is consumed only if it actually hid the input method, and
        // a toast then appears when ads are enabled; other helpers defer to the superclass.
        if (io is KeyboardIOHelper) {
            val hidden = hideInputMethod(true)
            if (hidden) {
                if ((this as IAdvertising).isAdEnabled()) {
                    Toast.makeText(this, R.string.press_again_to_exit, Toast.LENGTH_SHORT).show()
                }
            }
            return hidden
        }
        return super.onBackKeyPressed()
    }

    // true when the device navigates with a D-pad, trackball or wheel
    protected fun hasSoftNavigation(): Boolean {
        val config = resources.configuration
        // Works because Android's DPAD, TRACKBALL and WHEEL navigation constants are the
        // consecutive values 2, 3 and 4.
        return config.navigation in Configuration.NAVIGATION_DPAD..Configuration.NAVIGATION_WHEEL
    }

    fun getPipeIcons(): Map<String, ButtonConfig> {
        // Keys are "id=" plus a pipe id, each mapped to a drawable with the flag false.
        val map = HashMap<String, ButtonConfig>()
        map["id=2"] = ButtonConfig(R.drawable.ic_p_add, false)
        map["id=13"] = ButtonConfig(R.drawable.ic_uninstall, false)
        map["id=12"] = ButtonConfig(R.drawable.ic_p_info, false)
        map["id=28"] = ButtonConfig(R.drawable.ic_close_large, false)
        return map
    }

    override fun provideIOHelper(type: Int): IOHelper? {
        // D-pad, trackball or wheel devices always get the input-method helper; otherwise type 0
        // gives the keyboard helper, 1 the input-method helper and any other value null.
        if (hasSoftNavigation()) return InputMethodIOHelper()
        if (type == 0) return KeyboardIOHelper()
        else if (type == 1) return InputMethodIOHelper()
        return null
    }

    override fun createResultView(): IResultView? {
        // A result view is created only when the layout contains the selections view.
        return if (findViewById<View?>(R.id.selections) == null) null else ConfigurableResultView()
    }

    override fun createPipesLoader(): IPipesLoader? {
        return DefaultPipesLoader()
    }

    /**
     * Recurses back to the head of the chain, so for pipe B whose previous is A (with no previous)
     * the result is formatConsoleOutput() + formatPipeOutput(A) + " -> " + formatPipeOutput(B).
     */
    private fun buildPipeChain(pipe: Pipe?): String {
        if (pipe == null) return ""

        if ("$#clear" == pipe.executable) return ""

        val length = executingString.length
        if (length == 0) return ""

        // A null previous marks the head of the chain, which gets the console-output prefix.
        val previous = pipe.previous.get()
        if (previous == null) {
            return if (executingString.isNotEmpty()) {
                formatConsoleOutput() + formatPipeOutput(pipe)
            } else {
                ""
            }
        }

        return if (executingString.isNotEmpty()) {
            buildPipeChain(previous) + " -> " + formatPipeOutput(pipe)
        } else ""

    }

    override fun clear() {
        // Clears results, the display and typed input; clearInput clears only the input.
        resultView?.clear()
        displayView?.clear(false)
        ioHelper?.clear()
    }

    fun clearInput() {
        ioHelper?.clear()
    }

    override fun setIndicator(path: String?) {
        // Without a path the indicator reads "<email>:~"; with "/Camera" it reads
        // "<email>:/Camera".
        val userName = config.getUserEmail()
        if (path == null) {
            indicatorTv?.text = "$userName:~"
        } else {
            indicatorTv?.text = "$userName:$path"
        }
    }

    fun isInputMethodShowing(): Boolean {
        val io = ioHelper
        // True only for the keyboard helper with its keyboard visible; the input-method helper
        // always yields false.
        return io is KeyboardIOHelper && io.isKeyboardVisible()
    }

    protected fun showKeyboardDelayed() {
        // The input-method helper waits 500 ms before showing; the keyboard helper is shown on the
        // next pass of the looper.
        val delay = if (ioHelper is InputMethodIOHelper) 500L else 0L
        Handler().postDelayed({ showInputMethod() }, delay)
    }

    protected fun isAutoInputEnabled(): Boolean {
        return autoInputEnabled
    }

    protected fun loadConsoleOutput(): String {
        return config.getConsoleOut()
    }

    protected fun loadExecutingString(): String {
        return config.getExecuting()
    }

    private fun formatConsoleOutput(): String {
        // The local copy shadows the field so the stored template stays unchanged between calls.
        var consoleOutput = consoleOutput
        val time = TimeUtil.getTimeWithSecond()
        consoleOutput = consoleOutput.replace("$" + "t", time, false)
        val dateTime = TimeUtil.getDateTime()
        return consoleOutput.replace("$" + "T", dateTime, false)
    }

    // a "$c" placeholder in the template replaces all other placeholders
    private fun formatPipeOutput(pipe: Pipe): String {
        // The executable is split on commas: the first piece fills $p and, under $c, the second
        // piece is used when present.
        val execInfoString = pipe.executable
        val execInfo = execInfoString.split(",").toTypedArray()
        var savedString: String = executingString
        savedString = savedString.replace("$" + "s", execInfoString, false)
        val time = TimeUtil.getTimeWithSecond()
        savedString = savedString.replace("$" + "t", time, false)
        val dateTime = TimeUtil.getDateTime()
        savedString = savedString.replace("$" + "T", dateTime, false)
        // split always returns at least one element, so execInfo[0] exists even for an empty
        // executable.
        savedString = savedString.replace("$" + "p", execInfo[0], false)
        savedString = savedString.replace("$" + "n", pipe.displayName, false)

        // With template "run $c", executable "com.app,Main" gives "run Main" and "com.app" gives
        // "run com.app"; this branch starts again from executingString.
        if (executingString.contains("$" + "c")) {
            if (execInfo.size > 1) {
                savedString = executingString.replace("$" + "c", execInfo[1], false)
            } else {
                savedString = executingString.replace("$" + "c", execInfoString, false)
            }
        }
        return savedString
    }

    protected fun formatInitText(): String {
        var text = config.getInitText()
        // "//" in the init text becomes a line break, $t becomes 12-hour hh:mm:ss time in an
        // English locale, and $v becomes the app's version name.
        text = text.replace("//".toRegex(), "\n")
        val sdf = SimpleDateFormat("hh:mm:ss", Locale.ENGLISH)
        val time = sdf.format(Date())
        text = text.replace("$" + "t", time, false)
        val version = SystemInfo(this).versionName
        text = text.replace("$" + "v", version, false)
        return text
    }

    protected fun inputInitText(text: String, runnable: Runnable?) {
        // Empty text skips typing and runs the runnable after 100 ms.
        if (text.isEmpty()) Handler().postDelayed(runnable!!, 100)
        else if (adminInitDisplay) inputThenRun(ADMIN_INIT_DISPLAY, text, runnable)
        else inputThenRun("", text, runnable)
    }

    private fun inputThenRun(head: String, arg: String, runnable: Runnable?) {
        // When input can be shown and there is text, the display is cleared, the text is typed,
        // and the runnable runs once typing finishes; otherwise it runs at once.
        if (canShowInput()) {
            displayView?.clear(true)
            if (arg.isNotEmpty()) {
                var text: String = arg
                // A non-empty head wraps the text as a PRI of head and text.
                if (head.isNotEmpty()) text = PRI(head, arg).toString()
                inputWithCallback(text) { runSafely(runnable) }
                return
            }
        }
        runSafely(runnable)
    }

    private fun runSafely(runnable: Runnable?) {
        runnable?.run()
    }

    fun disconnectIO() {
        // Suspends the IO helper; reconnectIO attaches it again.
        ioHelper?.suspend()
    }

    override fun notify(pipe: Pipe) {}

    fun enableAutoTypingEffect() {
        typingEffectEnabled = true
    }

    fun disableAutoTypingEffect() {
        typingEffectEnabled = false
    }

    override fun onEnter(pipe: Pipe?) {
        // Read first so trackExecution logs the text as it stood when Enter was handled.
        val data = ioHelper?.getText()
        val chain = getPipeChain(pipe)
        if (chain.isNotEmpty()) {
            input(chain)
        }

        super.onEnter(pipe)

        // The empty-results display is scheduled 200 ms later, only when the pipe is null or is
        // not id 11.
        if (canDelayResults() && (pipe == null || pipe.id != 11)) {
            runDelayed({ displayEmptyResults() }, 200)
        }

        trackExecution(pipe, data)
    }

    /**
     * Builds the analytics label from the base pipe's class name with "Pipe" removed, so
     * ApplicationPipe logs "Application"; "NULL" means no pipe and "BP_NULL" means no base pipe.
     */
    private fun trackExecution(pipe: Pipe?, data: String?) {
        var p = pipe
        val name: String
        if (p == null) {
            name = "NULL"
        } else {
            val basePipe = p.basePipe
            if (basePipe == null) {
                name = "BP_NULL"
            } else if (p.id == 18) {
                // For id 18 the executable is resolved as a script; if that finds a pipe with a
                // base pipe the label is "alias_" plus its class, otherwise the original base
                // class is used.
                p = pipeManager.getPipeByScript(p.executable)
                name = if (p != null && p.basePipe != null) {
                    "alias_" + p.basePipe!!.javaClass.simpleName
                } else {
                    basePipe.javaClass.simpleName
                }
            } else {
                name = basePipe.javaClass.simpleName
            }
            // When the script lookup returns null, onEnterPipe is skipped.
            if (this is IEnter && p != null) {
                onEnterPipe(p.id)
            }
        }
        Analystics.logCategoryEvent(this, "exe_", data, name.replace("Pipe", ""))
    }

    protected fun canDelayResults(): Boolean {
        return true
    }

    protected fun canShowInput(): Boolean {
        return true
    }

    override fun inputWithCallback(msg: String, callback: OnTypingFinishCallback?) {
        if (callback == null) {
            val pri = PRI.parse(msg)
            if (pri == null || "http" == pri.head || "https" == pri.head) {
                super.inputWithCallback(msg, null)
                return
            }
        }

        super.inputWithCallback(msg, callback)
    }

    @Subscribe
    open fun onAutoInputChanged(event: AutoInputEnabledEvent) {
        autoInputEnabled = event.isEnabled
    }

    @Subscribe
    fun onAutoInputChanged(event: AutoInputEvent) {
        // New text restarts the cycle at its first line.
        autoInputLines = event.text.split("\n").toTypedArray()
        autoInputIndex = 0
    }

    override fun onNothing() {
        super.onNothing()
        logDebug("onResultsDisplayed0")
        // Nothing-found still advances auto input, so the cycle keeps going without results.
        typeNextAutoInput(false)
    }

    override fun displayResult(results: Collection<Pipe>, instruction: Instruction?, delayMillis: Int) {
        // The collection is copied into a list because the result view takes a list.
        val resultList = ArrayList(results)
        resultView?.displayResult(resultList, delayMillis)
        // The instruction must be non-null here; the non-null assertion fails otherwise.
        logDebug("onResultsDisplayed1: " + instruction!!.isBodyEmpty())
        typeNextAutoInput(!instruction.isBodyEmpty())
    }

    protected open fun typeNextAutoInput(hasInstruction: Boolean) {
        if (!autoInputEnabled || !typingEffectEnabled) return
        // With three lines, successive calls use indices 0, 1, 2, 0 and so on. The class is open
        // so subclasses can override this and use hasInstruction.
        val msg = autoInputLines[(autoInputIndex++) % autoInputLines.size]
        input(msg)
    }

    @Subscribe
    fun onUserNameChanged(event: UserNameChangedEvent) {
        setIndicator(null)
    }

    fun onPipesReady() {
    }

    @Subscribe
    fun restartDisplayEvent(event: RestartDisplayEvent) {
        // Without a display view the event is reset instead of displayed.
        if (displayView == null) {
            event.reset()
            return
        }
        event.display()
    }

    @Subscribe
    fun restartTypingInitText(event: RestartTypingEvent) {
        // Clears the screen, then retypes the event's text with a no-op runnable.
        clear()
        inputInitText(event.text) { }
    }

    @Subscribe
    fun onResultViewChanged(event: ResultViewChangedEvent) {
        resultView?.refresh()
    }

    override fun startTicking() {
        // The cursor ticker runs only when the cursor is enabled in config; stopTicking stops it
        // regardless.
        if (config.isCursorEnabled()) ticker.start()
    }

    override fun stopTicking() {
        ticker.stop()
    }

    fun getAllAppExecutables(): String {
        // Joins each app executable with a trailing ";", so the result ends in ";" or is empty
        // when there are no apps.
        val appPipe = pipeManager.getBasePipeById(2) as ApplicationPipe
        val all = appPipe.all
        val sb = StringBuilder()
        for (p in all) {
            sb.append(p.executable).append(";")
        }

        return sb.toString()
    }

    companion object {
        /**
         * PRI head used by inputInitText when adminInitDisplay is set.
         */
        private val ADMIN_INIT_DISPLAY: String = "admin.ss.init.display"
    }
}
