/*
 * ActiveAndroid row for the Keyboard table. It is filled from a GeneralEntity, and toKeyboardItem
 * turns it back into the add-on KeyboardItem model. Each stored column is copied field by field,
 * with screenshot mapped onto preview and sId onto sid.
 */
package com.talsavia.piping.store.keyboard;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.downloadable.GeneralEntity;

@Table(name = "Keyboard")
public class KeyboardItemLegacy extends Model {

    /**
     * The column has a unique constraint, so two rows in the table cannot share one server id.
     */
    @Column(name = "sId", unique = true)
    public int sId;

    @Column(name = "name")
    public String name;

    @Column(name = "author")
    public String author;

    @Column(name = "screenshot")
    public String screenshot;

    @Column(name = "url")
    public String url;

    @Column(name = "pricing")
    public String pricing = "";

    @Column(name = "versionCode")
    public int versionCode = 0;

    public KeyboardItemLegacy(GeneralEntity keyboard) {
        this.sId = keyboard.sid;
        this.url = keyboard.url;
        this.name = keyboard.name;
        this.author = keyboard.author;
        this.screenshot = keyboard.preview;
        this.pricing = keyboard.pricing;
        this.versionCode = keyboard.versionCode;
    }

    /**
     * ActiveAndroid needs a no-argument constructor to create rows when it loads them from the
     * table.
     */
    public KeyboardItemLegacy() {
    }

    public KeyboardItem toKeyboardItem() {
        KeyboardItem k = new KeyboardItem();
        k.sid = sId;
        k.name = name;
        k.author = author;
        k.preview = screenshot;
        k.versionCode = versionCode;
        k.url = url;
        k.pricing = pricing;
        return k;
    }

}
