/*
 * Loads a keyboard theme shipped as an ".akb" zip archive. The archive is unpacked beside itself,
 * and the folder named like it without ".akb" supplies key images, a background, a typeface and a
 * JSON config. The constructor reads the config straight from that folder, so a theme that is not
 * yet extracted leaves keyStyle null and keyMap empty. load or loadKeyDrawables extract the
 * archive on demand. buildKeyDrawables maps key codes to drawables, filling in shared images first
 * and then the per-key images listed in the config.
 */
package com.talsavia.piping.keyboard.theme

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.inputmethodservice.Keyboard
import android.util.SparseArray

import com.talsavia.piping.keyboard.KeyboardManage

import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

import org.json.JSONObject

class KeyboardThemeLoader {
    /**
     * Passed to every BitmapDrawable so bitmaps are scaled for this display.
     */
    private var resources: Resources

    private val qwertyFileName = "qwerty.png"
    private val specialFileName = "special.png"
    private val specialSecondaryFileName = "special_secondary.png"
    private val spaceFileName = "space.png"
    private val backgroundFileName = "background.png"
    private val typefaceFileName = "typeface"
    private val configFileName = "config.cfg"

    private val themeColorKey = "theme_color"
    private val shadowLayerKey = "shadow_layer"
    private val keyStyleKey = "key_style"
    private val bcgColorKey = "bcg_color"
    private val paddingHorizontalKey = "padding_horizontal"
    private val paddingVerticalKey = "padding_vertical"

    /**
     * Path of the .akb archive; the theme folder is derived by removing ".akb", e.g. "/x/dark.akb"
     * gives "/x/dark".
     */
    private var fileName: String

    /**
     * Key code to image file name, relative to the theme folder, taken from the config's "keymap"
     * object.
     */
    private val keyMap = HashMap<Int, String>()

    /**
     * Stays null unless both colours in the config's "style" object parse.
     */
    private var keyStyle: KeyStyle? = null

    constructor(resources: Resources, fileName: String) {
        this.resources = resources
        this.fileName = fileName

        try {
            // Any failure while parsing is swallowed by the catch below, including a missing
            // config, where readConfig yields null.
            val config = JSONObject(readConfig())
            val style = config.getJSONObject("style")
            val themeColor = Color.parseColor(style.getString(themeColorKey))
            val bcgColor = Color.parseColor(style.getString(bcgColorKey))
            // The optional style entries default to 0 when absent.
            val keyUI = if (style.has(keyStyleKey)) style.getInt(keyStyleKey) else 0
            var shadowLayer: ShadowLayer? = null
            if (style.has(shadowLayerKey)) {
                val json = style.getJSONArray(shadowLayerKey)
                // shadow_layer is read as four strings: three numbers, then a colour, e.g. ["1",
                // "0", "2", "#000000"].
                shadowLayer = ShadowLayer(json.getString(0).toFloat(),
                        json.getString(1).toFloat(),
                        json.getString(2).toFloat(),
                        Color.parseColor(json.getString(3)))
            }
            val paddingHorizontal = if (style.has(paddingHorizontalKey)) style.getInt(paddingHorizontalKey) else 0
            val paddingVertical = if (style.has(paddingVerticalKey)) style.getInt(paddingVerticalKey) else 0

            keyStyle = KeyStyle(keyUI, themeColor, bcgColor, shadowLayer, paddingHorizontal, paddingVertical)

            //now load keymap
            val keymap = config.getJSONObject("keymap")
            // Style is already set by this point, so a bad keymap entry only stops the keymap.
            val keys = keymap.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Keys must be numeric; a non-numeric key throws, and the entries after it are not
                // read.
                keyMap.put(key.toInt(), keymap.getString(key))
            }
        } catch(e: Exception) {

        }
    }

    private fun decodeBitmap(path: String) : Bitmap? {
        var bitmapFactoryOptions = BitmapFactory.Options()
        // A sample size of 1 decodes at full resolution. decodeFile returns null for a missing or
        // undecodable file.
        bitmapFactoryOptions.inSampleSize = 1
        return BitmapFactory.decodeFile(path, bitmapFactoryOptions)
    }


    fun getKeyStyle(): KeyStyle? = keyStyle

    /**
     * Unpacks into the archive's own directory. The archive must therefore contain a top-level
     * folder named like the archive, which is what load checks for afterwards.
     */
    private fun extractZip(path: String): Boolean{
        try {
            // The path must contain a '/', because the part before the last one becomes the
            // extraction root.
            val root = path.substring(0, path.lastIndexOf("/"));
            val fileInputStream = FileInputStream(path)
            val zipInputStream = ZipInputStream(BufferedInputStream(fileInputStream))
            var entry: ZipEntry? = zipInputStream.nextEntry
            val buffer = ByteArray(1024)
            var count = 0;

            val rootFolder = File(root + "/")

            while (entry != null) {
                val fileName: String = entry.name
                val target = File(root + "/" + fileName)
                // Entries whose canonical path falls outside the root, such as "../x", are skipped
                // instead of written.
                if (!isInsideFolder(rootFolder, target)) {
                    zipInputStream.closeEntry()
                    entry = zipInputStream.nextEntry
                    continue;
                }
                if(entry.isDirectory){
                    target.mkdirs()
                    entry = zipInputStream.nextEntry
                    continue;
                }
                val fileOutputStream = FileOutputStream(target)

                // Copies the entry in chunks of up to 1024 bytes until read reports -1.
                count = zipInputStream.read(buffer);
                while ( count != -1) {
                    fileOutputStream.write(buffer, 0, count)
                    count = zipInputStream.read(buffer)
                }

                fileOutputStream.close()
                zipInputStream.closeEntry()
                entry = zipInputStream.nextEntry
            }

            zipInputStream.close()
            // True only when every entry was processed; an IOException leaves the result false.
            return true;

        } catch (e: IOException){
            e.printStackTrace()
        }

        return false;
    }

    private fun isInsideFolder(folder: File, target: File): Boolean {
        val folderPath = folder.canonicalPath
        // A trailing separator keeps "/a/themes2/x" from matching the folder "/a/themes".
        val prefix = if (folderPath.endsWith(File.separator)) folderPath else folderPath + File.separator
        return target.canonicalPath.startsWith(prefix)
    }

    /**
     * Later puts overwrite earlier ones, so keyMap images, applied last, override the shared
     * images.
     */
    private fun buildKeyDrawables(path: String) : SparseArray<Drawable> {
        val map = SparseArray<Drawable>()
        //space
        map.put(32, BitmapDrawable(resources, decodeBitmap("$path/$spaceFileName")));
        // One drawable instance is shared by all 52 letter codes.
        fillLetterKeys(map, BitmapDrawable(resources, decodeBitmap("$path/$qwertyFileName")))
        fillSymbolKeys(map, BitmapDrawable(resources, decodeBitmap("$path/$specialFileName")))
        fillActionKeys(map, BitmapDrawable(resources, decodeBitmap("$path/$specialSecondaryFileName")))

        for (code in keyMap.keys) {
            // Each keyMap value is a file name resolved inside the theme folder.
            map.put(code, BitmapDrawable(resources, decodeBitmap("$path/${keyMap[code]}")))
        }

        return map
    }

    fun fillLetterKeys(map: SparseArray<Drawable>, drawable: Drawable) {
        for (c in 'a'..'z') {
            map.put(c.toInt(), drawable);
        }
        for (c in 'A'..'Z') {
            map.put(c.toInt(), drawable);
        }
    }

    fun fillSymbolKeys(map: SparseArray<Drawable>, drawable: Drawable) {
        map.put(35, drawable);
        map.put('$'.toInt(), drawable);

        map.put(KeyboardManage.KEYCODE_HISTORY_UP, drawable);
        map.put(KeyboardManage.KEYCODE_HISTORY_DOWN, drawable);

        map.put(KeyboardManage.KEYCODE_CONNECT, drawable);
        map.put(Keyboard.KEYCODE_DONE, drawable)
    }

    fun fillActionKeys(map: SparseArray<Drawable>, drawable: Drawable) {
        map.put(KeyboardManage.KEYCODE_MODE_CHANGE, drawable);
        map.put(Keyboard.KEYCODE_DELETE, drawable);
    }

    /**
     * Ends with "/" so that file names can be appended directly, unlike the paths built in load
     * and loadKeyDrawables.
     */
    private fun getThemeFolder() = fileName.replace(".akb", "/")

    /**
     * @return theme working folder available?
     */
    fun load(): Boolean {
        // An existing theme folder counts as loaded without checking the archive. Otherwise the
        // archive is extracted, if present, and the folder is checked again.
        if (!File(fileName.replace(".akb", "")).exists()) {
            if (File(fileName).exists()) {
                return extractZip(fileName) && File(fileName.replace(".akb", "")).exists()
            }
            return false
        } else {
            return true
        }
    }

    fun loadTypeface() : Typeface? {
        try {
            // The font file is named "typeface" with no extension; any failure returns null.
            return Typeface.createFromFile(getThemeFolder() + typefaceFileName)
        } catch (e: Exception) {

        }

        return null
    }

    private fun readConfig() : String? {
        var result: String?
        val config = StringBuilder()

        try {
            val file = FileReader(getThemeFolder() + configFileName)
            val br = BufferedReader(file)
            var line = br.readLine()
            while (line != null) {
                // Every line, including the last, gets a trailing '\n'.
                config.append(line);
                config.append('\n');
                line = br.readLine()
            }
            br.close()

            result = config.toString()
        } catch (e: IOException) {
            e.printStackTrace()
            result = null
        }
        return result
    }

    fun getBackgroundDrawable() : Drawable {
        // A missing background image gives a drawable with a null bitmap rather than an error.
        return BitmapDrawable(resources, decodeBitmap(getThemeFolder() + backgroundFileName));
    }

    fun loadKeyDrawables(): SparseArray<Drawable>? {
        if (File(fileName.replace(".akb", "")).exists()) {
            return buildKeyDrawables(fileName.replace(".akb", ""))
        } else {
            if (extractZip(fileName) && File(fileName.replace(".akb", "")).exists()) {
                // This recursion runs at most once more, because the folder now exists.
                return loadKeyDrawables()
            }
        }

        return null
    }
}
