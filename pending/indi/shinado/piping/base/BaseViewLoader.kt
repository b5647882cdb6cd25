/*
 * Turns a downloaded item's file under the download path into a View, and serves drawables and
 * typefaces to loaded code through IResource. createView takes one of two paths. A file path
 * containing ".png" becomes a plain View with a nine-patch background. Any other file is loaded as
 * dex code, and the class named by the item is built through its (Context, AttributeSet)
 * constructor. Subclasses supply type, which decides whether the dex comes from getDexPath or from
 * the raw file. Resource lookups try files under getResourcePath first, then fall back to the
 * app's own drawables or assets.
 */
package indi.shinado.piping.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View

import com.ss.aris.open.widget.IResource

import dalvik.system.DexClassLoader

import indi.shinado.piping.GlobalDefs
import indi.shinado.piping.downloadable.PayableDownloadable
import indi.shinado.piping.view.nine.NinePatchChunk

import java.io.File
import java.io.FileInputStream

abstract class BaseViewLoader(private val context: Context, private val item: PayableDownloadable) : BasePackageLoader(), IResource {

    /**
     * Ignored, because the path is always derived from the item's file name.
     */
    override fun setPath(path: String?) {}

    override fun getFilePath() = GlobalDefs.getDownloadPath() + item.fileName

    /**
     * The superclass load runs only when the file path contains the subclass's type marker, e.g.
     * "fed" in "x.fed"; other files are skipped.
     */
    override fun load() {
        if (getFilePath().contains(type)) {
            super.load()
        }
    }

    fun createView(): View? {
        if (getFilePath().contains(".png")) {
            val file = File(getFilePath())
            if (file.exists()) {
                val view = View(context, null)
                // Decoded with density 320 and an empty name, and the View is built with no
                // attributes.
                view.setBackgroundDrawable(NinePatchChunk.createDrawable(context, FileInputStream(file), 320, "") as Drawable)
                return view
            }
        } else {
            // Private app directory where DexClassLoader writes its optimized dex output.
            val dexDir = context.getDir("outdex", Context.MODE_PRIVATE)
            // This is the same choice as in load: paths with the type marker use getDexPath, and
            // others load the file itself.
            val dexPath = if (getFilePath().contains(type)) getDexPath() else getFilePath()

            val dexLoader = DexClassLoader(dexPath, dexDir.absolutePath, null, context.classLoader)
            try {
                val constructor = dexLoader.loadClass(item.className).getConstructor(Context::class.java, AttributeSet::class.java)
                // Any failure to find the class or constructor, or to build the instance, is
                // printed, and createView returns null.
                return constructor.newInstance(context, null) as View
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return null
    }

    override fun getDrawable(name: String?): Drawable? {
        val file = File(getResourcePath() + name)
        if (file.exists()) {
            // Files ending in ".9.png" keep their stretch regions, and a decoding error yields
            // null rather than a plain bitmap.
            return if (name?.contains(".9.png") == true)
                try {
                    NinePatchChunk.createDrawable(context, FileInputStream(file), 320, "") as Drawable?
                } catch (e: Exception) {
                    null
                }
            else
                BitmapDrawable(loadBitmap(getResourcePath() + name))
        } else {
            val resources = context.resources
            // With no file on disk, the name minus its extension is looked up as an app drawable,
            // e.g. "bg.9.png" becomes "bg". A null name searches for "".
            val id = resources.getIdentifier(name?.replace(".9.png", "")?.replace(".png", "") ?: "", "drawable", context.packageName)

            return try {
                // An unknown name gives id 0, whose lookup throws, and that exception is turned
                // into null.
                context.resources.getDrawable(id)
            } catch (e: Exception) {
                null
            }
        }
    }

    override fun getTypeface(name: String?): Typeface? {
        return try {
            // If loading from the file throws, the asset of the same name is tried, and an
            // exception from that asset load is not caught.
            Typeface.createFromFile(getResourcePath() + name) ?: Typeface.createFromAsset(context.assets, name)
        } catch (e: Exception) {
            Typeface.createFromAsset(context.assets, name)
        }

    }

    private fun loadBitmap(imgUrl: String): Bitmap? {
        val options = BitmapFactory.Options()
        // A sample size of 1 decodes the image at full resolution.
        options.inSampleSize = 1

        return BitmapFactory.decodeFile(imgUrl, options)
    }
}
