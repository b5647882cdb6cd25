/*
 * Maps rows of the old LiveWallpaper table through ActiveAndroid column annotations; each field is
 * read from the column of the same name. LiveWallpaperItem's constructor copies them into the new
 * fields.
 */
package indi.shinado.piping.addons.wallpaper;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A wallpaper row of the old table, read once to move it to LiveWallpaperItem.
 */
@Table(name = "LiveWallpaper")
public class LiveWallpaperLegacy extends Model {

    /**
     * Unique, so the old table holds at most one row per sId.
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

    @Column(name = "className")
    public String className;

    @Column(name = "pricing")
    public String pricing = "";

    @Column(name = "versionCode")
    public int versionCode = 0;
}
