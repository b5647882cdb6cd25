/*
 * Resolves launcher icons from a downloaded ".icp" icon pack. The constructor looks up the pack's
 * database row by package name. load() hands this object to ProxyPackageLoader, which unpacks the
 * archive if needed and passes the config text back through setName. setName fills a map of
 * decoded bitmaps keyed by package name and may load an AbsIcon class from a dex file in the pack
 * directory. loadIconForPackage checks that map first, then the "*" entry, and finally the AbsIcon
 * delegate.
 */
package indi.shinado.piping.addons.icons

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.activeandroid.query.Select
import com.ss.aris.open.icons.AbsIcon
import com.ss.aris.open.icons.AbsIconPackManager
import com.ss.aris.open.icons.FolderItemLayout
import com.ss.aris.open.util.JsonUtil
import dalvik.system.DexClassLoader
import indi.shinado.piping.GlobalDefs
import indi.shinado.piping.base.IPackageLoader
import indi.shinado.piping.base.ProxyPackageLoader
import org.json.JSONObject

open class ArisIconPackManager(context: Context, packageName: String) : AbsIconPackManager(context, packageName), IPackageLoader {

    private var absIcon: AbsIcon? = null
    private val iconDrawables: HashMap<String, Drawable> = HashMap()
    private var iconPackItem: IconPackItem? = null

    init {
        // When no row matches, iconPackItem stays null and getPath returns an empty string.
        iconPackItem = Select().from(IconPackItem::class.java).where("packageName = ?", packageName).executeSingle()
    }

    private fun decodeBitmap(path: String): Bitmap {
        val options = BitmapFactory.Options()
        // A sample size of 1 decodes the image at full resolution, with no downscaling.
        options.inSampleSize = 1
        return BitmapFactory.decodeFile(path, options)
    }

    override fun load() {
        ProxyPackageLoader(this).load()
    }

    override fun loadIconForPackage(folderItemLayout: FolderItemLayout, componentName: ComponentName): Boolean {
        // "*" is a catch-all icon for packages without their own entry
        var drawable = iconDrawables[componentName.packageName]
        if (drawable == null) {
            drawable = iconDrawables["*"]
        }
        if (drawable != null) {
            val iconView: ImageView? = folderItemLayout.iconView
            iconView?.setImageDrawable(drawable)

            return true
        }

        // Packages with no mapped bitmap go to the dex-loaded delegate; without one, false tells
        // the caller no icon was set.
        return if (absIcon != null)
            absIcon!!.loadIconForPackage(folderItemLayout, componentName)
        else false
    }

    override fun setName(name: String?) {
        // the config lists icon files per package and optionally a dex-packaged AbsIcon implementation
        val json = JSONObject(name)
        if (json.has("icons")) {
            val icons = JsonUtil.parseArray(json.getString("icons"), Icon::class.java)
            for (icon in icons) {
                // The path is the unpacked pack directory plus the listed file name, and the map
                // key is matched against plain package names.
                iconDrawables[icon.componentName] = BitmapDrawable(decodeBitmap(getIconDirectory() + icon.fileName))
            }
        }

        if (json.has("absIcon")) {
            val absIconJson = json.getJSONObject("absIcon")
            val file = absIconJson.getString("file")
            val className = absIconJson.getString("class")
            // The dex is optimized into the app-private "outdex" directory, and the app's own
            // class loader is the parent.
            val classLoader = DexClassLoader(getIconDirectory() + file, context.getDir("outdex", Context.MODE_PRIVATE).absolutePath, null, context.classLoader)
            try {
                var loadClass = classLoader.loadClass(className)
                // The class needs a no-argument constructor; any failure is only logged and leaves
                // absIcon null.
                absIcon = loadClass.newInstance() as AbsIcon
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun getIconDirectory(): String {
        val path = getPath()
        // Replacing ".icp" with "/" turns ".../Foo.icp" into ".../Foo/", the folder the archive
        // unpacks into.
        return path.replace(getName(), "/")
    }

    override fun getName(): String {
        return ".icp"
    }

    override fun getPath(): String {
        return if (iconPackItem != null) GlobalDefs.DOWNLOAD_DIR + iconPackItem!!.getFileName() else ""
    }
}
