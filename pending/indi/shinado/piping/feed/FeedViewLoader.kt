/*
 * Loads a feed view class from downloaded dex code and returns a new IFeedView on each getFeedView
 * call, wired to this loader for its drawables and typefaces. The class's no-argument constructor
 * is looked up once and cached in a field, so later calls only create instances. The "fed" type
 * marker selects getDexPath over the raw file path, as in the base class.
 */
package indi.shinado.piping.feed

import android.content.Context

import com.ss.aris.open.feed.IFeedView

import dalvik.system.DexClassLoader

import indi.shinado.piping.base.BaseViewLoader

import java.lang.reflect.Constructor

class FeedViewLoader(private val context: Context, private val item: FeedViewItem) : BaseViewLoader(context, item) {

    /**
     * Cached after the first successful lookup. It stays null if the lookup fails, so each call
     * tries again.
     */
    private var constructor: Constructor<IFeedView>? = null

    override val type: String = "fed"

    fun getFeedView(): IFeedView? {
        if (constructor == null) {
            val dexDir = context.getDir("outdex", Context.MODE_PRIVATE)
            val dexPath = if (getFilePath().contains(type)) getDexPath() else getFilePath()

            val dexLoader = DexClassLoader(dexPath, dexDir.absolutePath, null, context.classLoader)
            try {
                constructor = dexLoader.loadClass(item.className).getConstructor() as Constructor<IFeedView>
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        try {
            // If the lookup failed, constructor is null here; the exception that follows is caught
            // below and null is returned.
            val feedView = constructor!!.newInstance()
            if (feedView != null) {
                // Gives the view this loader as its IResource, so its drawable and typeface
                // requests resolve against the downloaded files first.
                feedView.setResource(this)
                return feedView
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
