/*
 * Stores a downloadable icon pack as an ActiveAndroid row in the "IconPack" table. It supplies the
 * download URL, the archive file name, the server id and a purchase SKU. Two items are equal when
 * their package names match, and the hash code follows the same rule. Whether the pack is free
 * depends only on the pricing string.
 */
package indi.shinado.piping.addons.icons

import com.activeandroid.Model
import com.activeandroid.annotation.Column
import com.activeandroid.annotation.Table
import indi.shinado.piping.downloadable.Downloadable
import indi.shinado.piping.downloadable.Payable

@Table(name = "IconPack")
class IconPackItem : Model, Downloadable, Payable {

    @Column(name = "sId")
    private var sId: Int
    @Column(name = "packageName")
    var packageName: String
        private set
    @Column(name = "name")
    var name: String
        private set
    @Column(name = "preview")
    private var preview: String
    @Column(name = "url")
    private var url: String
    @Column(name = "pricing")
    private var pricing: String


    /**
     * The no-argument constructor sets every field to an empty value.
     */
    constructor() : this(0, "", "", "", "", "")

    constructor(sId: Int, packageName: String, name: String, preview: String, url: String, pricing: String) {
        this.sId = sId
        this.packageName = packageName
        this.name = name
        this.preview = preview
        this.url = url
        this.pricing = pricing
    }

    override fun equals(o: Any?): Boolean {
        return o is IconPackItem && o.packageName == packageName
    }

    override fun getUrl(): String {
        return url
    }

    override fun getClassName(): String {
        return ""
    }

    override fun getFileName(): String {
        // For example, name "Neon" gives "Neon.icp", which ArisIconPackManager appends to the
        // download directory.
        return name + ".icp"
    }

    override fun getServerId(): Int {
        return sId
    }

    override fun getSku(): String {
        // For example, name "Neon" with sId 7 gives "icon_Neon_7".
        return "icon_" + name + "_" + sId
    }

    override fun hashCode(): Int {
        // equal items share a package name, so the hash is the package name's alone
        return packageName.hashCode()
    }

    override fun isFree(): Boolean {
        return pricing.isEmpty()
    }

    override fun purchase() {
        // This clears pricing only on the object, which makes isFree return true.
        pricing = ""
    }
}
