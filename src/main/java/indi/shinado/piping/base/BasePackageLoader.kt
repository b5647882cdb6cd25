/*
 * Unpacks a zipped package next to its archive and passes the text of its "config.cfg" to a
 * subclass. Subclasses supply the archive path, the extension to strip and the config parser.
 * load() skips unzipping when the target folder already exists. Otherwise it unzips the archive
 * and parses the config only if unzipping succeeded. packDir, readConfig and findDexFile all
 * resolve files under the same folder derived from the archive path.
 */
package indi.shinado.piping.base

import com.ss.aris.open.util.FileUtil
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

abstract class BasePackageLoader {
    private val configFileName: String
    abstract val packFilePath: String
    abstract val extension: String
    abstract fun parseConfig(config: String?)

    init {
        configFileName = "config.cfg"
    }

    open fun load() {

        // The path is read into a local variable, so the subclass getter runs only once here.
        val packFilePath = packFilePath
        // an existing directory means the package was already unpacked
        val path = packFilePath.replace(extension, "")
        val dir = File(path)
        if (dir.exists()) {
            parseConfig(readConfig())
        } else {
            // When neither the folder nor the archive exists, nothing is parsed.
            if (File(packFilePath).exists()) {

                if (unzipPackage(packFilePath)) {
                    parseConfig(readConfig())
                }
            }
        }
    }

    val packDir: String
        get() = packFilePath.replace(extension, "/")

    private fun unzipPackage(filePath: String): Boolean {
        val name = FileUtil.getFileName(filePath)

        val prefix = name.replace(extension, "")
        try {
            // Everything is written beside the archive, under a root folder named after the
            // archive without its extension.
            val baseDir = filePath.substring(0, filePath.lastIndexOf("/"))
            val packRoot = File(baseDir + "/" + prefix)
            val fis = FileInputStream(filePath)
            val zis = ZipInputStream(BufferedInputStream(fis))
            val buffer = ByteArray(1024)
            var entry: ZipEntry

            while (true) {
                entry = zis.nextEntry ?: break
                // the entry's top-level folder is replaced by the package's own name
                var resName: String
                val index = entry.name.indexOf("/")
                if (index >= 0) {
                    resName = entry.name
                    // For example, with prefix "Foo", the entry "pack/config.cfg" becomes
                    // "Foo/config.cfg".
                    resName = prefix + resName.substring(index, resName.length)
                } else {
                    // An entry with no slash maps onto the package root itself.
                    resName = prefix
                }
                val target = File(baseDir + "/" + resName)
                // Canonical paths resolve ".." segments, so an entry that would land outside the
                // root stops the unzip, and the method returns false.
                if (!isInsideDir(packRoot, target)) {
                    throw IOException("Entry is outside of the package directory: " + entry.name)
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // The entry is copied in 1024-byte chunks until the stream reports -1 at the
                    // end of the entry.
                    val fos = FileOutputStream(target)
                    var count = zis.read(buffer)
                    while (count != -1) {
                        fos.write(buffer, 0, count)
                        count = zis.read(buffer)
                    }
                    fos.close()
                    zis.closeEntry()
                }
            }
            zis.close()
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        }

        return true
    }

    private fun isInsideDir(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        // Requiring the separator keeps a sibling such as ".../Foo2" from matching ".../Foo".
        return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
    }

    private fun readConfig(): String? {
        try {
            val builder = StringBuilder()
            // Lines are joined with '\n', and any I/O error returns null, which load still passes
            // to parseConfig.
            val rd = BufferedReader(FileReader(packDir + configFileName))
            var line: String? = rd.readLine()
            while (line != null) {
                builder.append(line)
                builder.append('\n')
                line = rd.readLine()
            }
            rd.close()
            return builder.toString()

        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }


    fun findDexFile(): String {
        val dir = File(packDir)
        if (dir.isDirectory) {
            // The first name ending in ".dex" is used, in whatever order the directory listing
            // returns; an empty string means none was found.
            val res = dir.list().filter { it.endsWith(".dex") }
            if (res.isNotEmpty()) {
                return "$packDir${res[0]}"
            }
        }

        return ""
    }
}
