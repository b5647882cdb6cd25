/*
 * Loads a widget package from a file under the app root, creates its widget class, and serves that
 * package's images and fonts to the widget. For files ending in .wgt, load runs the base load, and
 * createWidget points a DexClassLoader at the file returned by findDexFile. Any other file is used
 * directly as the dex path. The class named by the item is created by reflection and given this
 * loader as its resource source.
 */
package indi.shinado.piping.widgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.ss.aris.open.widget.ArisWidget
import com.ss.aris.open.widget.IResource
import dalvik.system.DexClassLoader
import indi.shinado.piping.GlobalDefs
import indi.shinado.piping.base.BasePackageLoader

class WidgetsLoader(private val context: Context, private val item: WidgetItem) : BasePackageLoader(), IResource {

    private fun decodeBitmap(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inSampleSize = 1
        return BitmapFactory.decodeFile(path, options)
    }

    override val extension: String get() {
        return ".wgt"
    }

    override fun parseConfig(config: String?) {
    }

    override fun load(){
        if (packFilePath.endsWith(".wgt"))
            super.load()
    }

    override val packFilePath: String get() {
        return GlobalDefs.APP_ROOT + item.fileName
    }

    fun createWidget(): ArisWidget? {
        val dexOutputDir = context.getDir("outdex", Context.MODE_PRIVATE)
        //attach this classloader
        val dexPath: String
        dexPath = if (packFilePath.endsWith(".wgt")) findDexFile() else packFilePath
        val dexClassLoader = DexClassLoader(dexPath,
                dexOutputDir.absolutePath, null, context.classLoader)

        var widget: ArisWidget? = null

        // Any failure in loading the class, creating it or casting it is printed and leaves the
        // result null, so callers skip that widget.
        try {
            val clazz = dexClassLoader.loadClass(item.className)
            widget = clazz.newInstance() as ArisWidget
            widget?.setResource(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return widget
    }

    override fun getDrawable(name: String): Drawable {
        return BitmapDrawable(decodeBitmap(packDir + name))
    }

    override fun getTypeface(name: String): Typeface {
        return Typeface.createFromFile(packDir + name)
    }
}
