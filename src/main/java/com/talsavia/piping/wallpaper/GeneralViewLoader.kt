/*
 * Builds a view for a downloadable item from its file under the download path. A URL ending in
 * ".png" gives a NineTextView for result text items, or a NineWallpaper otherwise, with the file
 * decoded as a nine-patch background. Any other URL loads the file as dex code through a
 * DexClassLoader and looks up the item's class name, expecting a (Context, AttributeSet)
 * constructor. Errors in class loading only print a stack trace, and the result is null.
 */
package com.talsavia.piping.wallpaper

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.talsavia.piping.home.z.result.NineTextView
import com.talsavia.piping.view.nine.NinePatchChunk
import dalvik.system.DexClassLoader
import indi.shinado.piping.GlobalDefs
import indi.shinado.piping.addons.result.ResultTextViewItem
import indi.shinado.piping.downloadable.Downloadable
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Constructor

class GeneralViewLoader {

    companion object {

        fun createView(context: Context, entity: Downloadable): View? {
            var view : View? = null
            // The URL picks the branch, but the bytes are always read from getFileName under
            // DOWNLOAD_PATH.
            if (entity.getUrl().endsWith(".png")){
                if (entity is ResultTextViewItem){
                    view = NineTextView(context, null)
                }else{
                    view = NineWallpaper(context, null)
                }
                val file = File(GlobalDefs.DOWNLOAD_PATH + entity.getFileName())
                // use closes the stream once the drawable is built. A missing file throws here
                // because this branch has no catch.
                view?.setBackgroundDrawable(FileInputStream(file).use {
                        NinePatchChunk.createDrawable(context, it, "") })
            }else{
                // Optimised dex output goes to the app-private "outdex" directory. The app's class
                // loader is the parent, so loaded classes can resolve View and other app classes.
                val dir = context.getDir("outdex", Context.MODE_PRIVATE)
                val dexClassLoader = DexClassLoader(
                        "${GlobalDefs.DOWNLOAD_PATH}${entity.getFileName()}",
                        dir.absolutePath,
                        null,
                        context.classLoader)
                try{
                    val cls = dexClassLoader.loadClass(entity.getClassName())

                    val constructor = cls.getConstructor(Context::class.java, AttributeSet::class.java)
                    // The attribute set is passed as null, just as the png branch builds its
                    // views.
                    view = constructor.newInstance(context, null) as View
                }catch (e : Exception) {
                    e.printStackTrace()
                }
            }

            return view
        }

        /**
         * Returns the constructor without calling it, so the caller can create views itself. A
         * failed load or lookup gives null.
         */
        fun getViewConstructor(context: Context, entity: Downloadable): Constructor<out View>? {
            var constructor: Constructor<out View>? = null

            val dir = context.getDir("outdex", Context.MODE_PRIVATE)
            val dexClassLoader = DexClassLoader(
                    "${GlobalDefs.DOWNLOAD_PATH}${entity.getFileName()}",
                    dir.absolutePath,
                    null,
                    context.classLoader)
            try{
                val cls = dexClassLoader.loadClass(entity.getClassName()) as Class<View>
                constructor = cls.getConstructor(Context::class.java, AttributeSet::class.java)
            }catch (e : Exception){
                e.printStackTrace()
            }

            return constructor
        }

    }

}
