/*
 * Adapts an IPackageLoader to BasePackageLoader, forwarding the extension, the pack path and the
 * parsed config text.
 */
package indi.shinado.piping.base

class ProxyPackageLoader(private val loader: IPackageLoader) : BasePackageLoader() {

    override val extension: String
        get() = loader.getName()

    override fun parseConfig(config: String?) {
        loader.setName(config)
    }

    override val packFilePath: String
        get() = loader.getPath()
}
