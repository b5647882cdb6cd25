/*
 * Supplies a view and its resources from a downloaded pack, located at the download directory plus
 * the downloadable's file name. createView chooses by suffix. A ".png" pack becomes a
 * NineWallpaper backed by a nine-patch drawable. Any other pack has the class named by
 * downloadable.className loaded through a DexClassLoader. That class comes from a dex found by
 * findDexFile when the path ends with extension, and from the file itself otherwise. getDrawable
 * and getTypeface resolve file names against packDir.
 */
package com.talsavia.piping.provider

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View

import com.talsavia.piping.view.nine.NinePatchChunk
import com.talsavia.piping.wallpaper.NineWallpaper
import com.ss.aris.open.widget.IResource

import dalvik.system.DexClassLoader

import indi.shinado.piping.GlobalDefs
import indi.shinado.piping.base.BasePackageLoader
import indi.shinado.piping.downloadable.PayableDownloadable

import java.io.File
import java.io.FileInputStream

/**
 * The view is either a nine-patch wallpaper or loaded from a dex file
 */
abstract class BaseViewLoader(private val context: Context, private val downloadable: PayableDownloadable) : BasePackageLoader(), IResource {

    private fun decodeBitmap(path: String): Bitmap? {
        val options = BitmapFactory.Options()
        options.inSampleSize = 1
        return BitmapFactory.decodeFile(path, options)
    }

    override fun parseConfig(config: String?) {}

    override fun load() {
        // The inherited load runs only for packs ending in extension; ".png" and raw dex files
        // skip it.
        if (packFilePath.endsWith(extension)) super.load()
    }

    override val packFilePath get() = GlobalDefs.DOWNLOAD_PATH + downloadable.fileName

    fun createView(): View? {
        if (packFilePath.endsWith(".png")) {
            val nineWallpaper = NineWallpaper(context, null)
            val file = File(packFilePath)
            // The nine-patch is always decoded as extra-high density.
            nineWallpaper.setBackgroundDrawable(NinePatchChunk.createNinePatchDrawable(context, FileInputStream(file), DisplayMetrics.DENSITY_XHIGH, ""))
            return nineWallpaper
        } else {
            // Private app directory where DexClassLoader keeps its optimized output.
            val dexOutputPath = context.getDir("outdex", Context.MODE_PRIVATE)
            val dexPath = if (packFilePath.endsWith(extension)) findDexFile() else packFilePath

            val classLoader = DexClassLoader(dexPath,
                    dexOutputPath.absolutePath, null, context.classLoader)

            try {
                // The class must have a (Context, AttributeSet) constructor; any reflection
                // failure is printed and returns null.
                return classLoader
                        .loadClass(downloadable.className)
                        .getConstructor(Context::class.java, AttributeSet::class.java)
                        .newInstance(context, null) as View
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        return null
    }

    override fun getDrawable(fileName: String?): Drawable? {
        val path = packDir + fileName

        // Only ".9.png" names are treated as nine-patches, and a failure there returns null.
        if (fileName != null && fileName.endsWith(".9.png")) {
            val file = File(path)
            try {
                return NinePatchChunk.createNinePatchDrawable(context, FileInputStream(file), DisplayMetrics.DENSITY_XHIGH, "")
            } catch (e: Exception) {
            }

        } else {
            return BitmapDrawable(decodeBitmap(path))
        }

        return null
    }

    override fun getTypeface(fontName: String?): Typeface {
        val path = packDir + fontName
        // Unlike getDrawable, a missing or unreadable font throws to the caller.
        return Typeface.createFromFile(path)
    }
}
