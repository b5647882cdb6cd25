/*
 * Row in the Theme table that also acts as a Payable. Its server id is sId, its sku is built from
 * name and sId, and it counts as free when pricing is null or empty. toThemeItem copies the stored
 * fields into a ThemeItem, mapping theme to url and screenshot to preview.
 */
package com.talsavia.piping.store.theme;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.Payable;

import java.io.Serializable;

@Table(name = "Theme")
public class ThemeLegacy extends Model implements Payable, Serializable {

    @Column(name = "name")
    public String name;

    @Column(name = "author")
    public String author;

    @Column(name = "theme")
    public String theme;

    @Column(name = "sId", unique = true)
    public int sId;

    @Column(name = "screenshot")
    public String screenshot;

    @Column(name = "email")
    public String email = "";

    @Column(name = "pricing")
    public String pricing = "";

    @Column(name = "objectId")
    public String objectId = "";

    @Column(name = "script")
    public String script = "";

    public ThemeItem toThemeItem() {
        ThemeItem item = new ThemeItem();
        // email and script are not copied into the ThemeItem.
        item.sid = sId;
        item.url = theme;
        item.name = name;
        item.author = author;
        item.preview = screenshot;
        item.pricing = pricing;
        item.objectId = objectId;
        return item;
    }

    @Override
    public boolean equals(Object obj) {
        // Only sId is compared, so two rows with the same sId are equal whatever their other
        // fields hold.
        return obj != null && obj instanceof ThemeLegacy && sId == ((ThemeLegacy) obj).sId;

    }

    @Override
    public int getServerId() {
        return sId;
    }

    @Override
    public String getSku() {
        // Example: name "Dark" with sId 12 gives "theme_Dark_12".
        return "theme_" + name + "_" + sId;
    }

    @Override
    public boolean isFree() {
        return pricing == null || pricing.isEmpty();
    }

    @Override
    public void purchase() {
        // Clearing pricing makes isFree return true from then on; the change stays in memory until
        // the row is saved.
        pricing = "";
    }
}
