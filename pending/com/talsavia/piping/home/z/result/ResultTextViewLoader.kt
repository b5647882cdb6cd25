/*
 * Loads a result text view and an optional RecyclerView item animator from downloaded code through
 * DexClassLoader, with compiled output kept in the app's private "outdex" directory. createView
 * reflects the view class's (Context, ViewGroup) constructor once, caches it, and falls back to
 * DefaultResultTextView whenever loading or construction fails. setPath reads an animator class
 * name from JSON, instantiates it through its own class loader over dexPath, and exposes it as
 * itemAnimator.
 */
package com.talsavia.piping.home.z.result

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.talsavia.piping.results.horizontal.DefaultResultTextView
import com.ss.aris.open.results.IResultTextView
import dalvik.system.DexClassLoader
import indi.shinado.piping.GlobalDefs
import indi.shinado.piping.addons.result.ResultTextViewItem
import indi.shinado.piping.base.BaseViewLoader
import org.json.JSONObject
import java.lang.reflect.Constructor

class ResultTextViewLoader(private val context: Context, private val item: ResultTextViewItem) :
    BaseViewLoader(context, item) {

    /**
     * Set only after a successful lookup; while it stays null, each createView call retries the
     * class load.
     */
    private var viewConstructor: Constructor<IResultTextView>? = null
    var itemAnimator: RecyclerView.ItemAnimator? = null
        private set

    override fun getFileExtension(): String {
        return ".rst"
    }

    override fun getFilePath(): String {
        return GlobalDefs.getDownloadDir() + item.fileName
    }

    fun createView( selections: ViewGroup) : IResultTextView {
        if(viewConstructor == null) {
            val dir = context.getDir("outdex", Context.MODE_PRIVATE)
            // Files with the ".rst" extension are loaded through dexPath rather than the file path
            // itself.
            var path = if(filePath.endsWith(".rst"))
                dexPath
            else
                filePath
            val classLoader = DexClassLoader(path, dir.absolutePath, null, context.classLoader)
            try {
                val viewClass = classLoader.loadClass(item.className)
                // The loaded class must declare a public constructor taking exactly (Context,
                // ViewGroup), or getConstructor throws and the cache stays null.
                viewConstructor = viewClass.getConstructor(Context::class.java, ViewGroup::class.java) as Constructor<IResultTextView>
            }catch (e: Exception) {e.printStackTrace()}
        }

        try {
            // If the constructor could not be found, the !! throws here, the catch below swallows
            // it, and the default view is returned.
            val view = viewConstructor!!.newInstance(context, selections)
            view?.let {
                // Hands the view a reference to this loader before returning it.
                it.resource = this
                return it
            }

        }catch (e: Exception) {
            e.printStackTrace()
        }

        return DefaultResultTextView(context, selections)
    }

    override fun setPath(json: String) {
        try {
            val config = JSONObject(json)
            // getString throws when "animator" is absent, which the catch absorbs, leaving
            // itemAnimator unchanged.
            val animatorName = config.getString("animator")

            val dir = context.getDir("outdex", Context.MODE_PRIVATE)
            val path = dexPath
            val classLoader = DexClassLoader(path, dir.absolutePath, null, context.classLoader)
            val animatorClass = classLoader.loadClass(animatorName)
            // newInstance needs a public no-argument constructor.
            itemAnimator = animatorClass.newInstance() as RecyclerView.ItemAnimator

        }catch (e: Exception){e.printStackTrace()}
    }
}
