/*
 * Holds one config entry mapping a package-name key to an icon image file name.
 */
package indi.shinado.piping.addons.icons

class Icon {
    var fileName: String
        private set
    var componentName: String
        private set

    constructor() : this("", "")

    constructor(componentName: String, fileName: String) {
        this.componentName = componentName
        this.fileName = fileName
    }
}
