/*
 * Stores the catalogue record of one downloadable item as an ActiveAndroid row in table
 * "BaseEntity", keyed by the unique sId column. A record is built from a remote ISObject, choosing
 * the Chinese or English pricing and description. updateRecord and removeRecord then rewrite or
 * delete the stored row with the same sId. createItem turns the numeric type into a concrete
 * PayableDownloadable, and getSku combines type name, name and sid into a billing identifier.
 */
package indi.shinado.piping.downloadable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Update;

import indi.shinado.piping.addons.console.ConsoleItem;
import indi.shinado.piping.addons.font.FontItem;
import indi.shinado.piping.addons.keyboard.KeyboardItem;
import indi.shinado.piping.addons.result.ResultTextViewItem;
import indi.shinado.piping.addons.wallpaper.LiveWallpaperItem;
import indi.shinado.piping.feed.FeedViewItem;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.widgets.WidgetItem;

import java.util.HashMap;
import java.util.Map;

@Table(name = "BaseEntity")
public class BaseEntity extends Model implements Skuable{

    /**
     * Holds no column; the no-arg constructor refills it for every instance. It covers only the
     * types that have an SKU (1, 2, 3, 5, 8, 9), which is a different set from the types
     * createItem builds.
     */
    private Map<Integer, String> typeNames = new HashMap<>();

    @Column(name = "sId", unique = true)
    public int sid;
    @Column(name = "url")
    public String url = "";
    @Column(name = "name")
    public String name = "";
    @Column(name = "author")
    public String author = "";
    @Column(name = "executable")
    public String pkg = "";
    @Column(name = "className")
    public String className = "";
    @Column(name = "versionName")
    public String versionName = "1.0.5";
    @Column(name = "introduction")
    public String introduction = "";
    @Column(name = "pricing")
    public String pricing = "";
    @Column(name = "script")
    public String script = "";
    @Column(name = "preview")
    public String preview = "";
    @Column(name = "type")
    public int type = 0;
    @Column(name = "versionCode")
    public int versionCode;
    @Column(name = "targetVersion")
    public int targetVersion;
    @Column(name = "updatedAt")
    public long updatedAt = 0;

    private int language = 0b11;
    public boolean enabled = true;

    public BaseEntity() {
        typeNames.put(1, "widget");
        typeNames.put(8, "console");
        typeNames.put(5, "theme");
        typeNames.put(2, "plugin");
        typeNames.put(9, "result");
        typeNames.put(3, "wpp");
    }

    public BaseEntity(ISObject object, boolean chinese){
        // Runs the no-arg constructor first so typeNames is filled before any field is read.
        this();
        sid = object.getInt("pId");
        name = object.getString("name");
        type = object.getInt("type");
        url = object.getString("url");
        author = object.getString("author");
        pkg = object.getString("packageName");
        className = object.getString("className");
        targetVersion = object.getInt("targetVersion");
        versionCode = object.getInt("versionCode");
        versionName = object.getString("versionName");
        pricing = chinese ? object.getString("pricing") : object.getString("pricing_en");
        introduction = chinese ? object.getString("desc") : object.getString("desc_en");
        preview = object.getString("preview");
        script = object.getString("script");
        // The remote record must carry an updatedAt date, since getTime is called on it directly.
        updatedAt = object.getDate("updatedAt").getTime();
        language = object.getInt("lang");
        enabled = object.getBoolean("enabled");
    }

    public void updateRecord() {
        // Rewrites twelve columns of the row whose sId matches, turning null strings into ""
        // first. updatedAt is not among them. If no row has this sId, nothing changes.
        new Update(BaseEntity.class).set("" +
                        "url = ?, " +
                        "name = ?, " +
                        "type = ?, " +
                        "author = ?, " +
                        "className = ?, " +
                        "executable = ?, " +
                        "script = ?, " +
                        "pricing = ?, " +
                        "preview = ?, " +
                        "versionName = ?, " +
                        "versionCode = ?, " +
                        "targetVersion = ?",

                url == null ? "" : url,
                name == null ? "" : name,
                type,
                author == null ? "" : author,
                className == null ? "" : className,
                pkg == null ? "" : pkg,
                script == null ? "" : script,
                pricing == null ? "" : pricing,
                preview == null ? "" : preview,
                versionName == null ? "" : versionName,
                versionCode,
                targetVersion
        ).where("sId = ?", sid).execute();
    }

    public boolean isLanguageEnabled(boolean chinese){
        // Bit 1 enables Chinese and bit 2 enables every other language. For example, 1 allows only
        // Chinese, 2 only non-Chinese and 0 neither.
        boolean isZH = (language & 1) == 1;
        boolean isEn = (language & 2) == 2;
        return (chinese && isZH) || (!chinese && isEn);
    }

    public void removeRecord() {
        new Delete().from(BaseEntity.class).where("sId = ?", sid).execute();
    }

    public PayableDownloadable createItem(){
        // Stays null for any type not listed, for example 2 or 5, so callers get null back.
        PayableDownloadable item = null;
        switch (type){
            case 1:
                item = new WidgetItem(this);
                break;

            case 8:
                item = new ConsoleItem(this);
                break;

            case 7:
                item = new KeyboardItem(this);
                break;

            case 9:
                item = new ResultTextViewItem(this);
                break;
            case 101:
                item = new FontItem(this);
                break;

            case 3:
                item = new LiveWallpaperItem(this);
                break;

            case 11:
                item = new FeedViewItem(this);
                break;
        }
        return item;
    }


    @Override
    public String getSku() {
        // With type 1, name "Clock" and sid 42 this gives "widget_clock_42". A type missing from
        // typeNames, such as 7, gives "".
        String type = typeNames.get(this.type);
        if (type == null){
            return "";
        }
        return String.format("%s_%s_%s", type, name == null ? "empty" : name.toLowerCase(), sid);
    }

    @Override
    public String pricing() {
        return pricing;
    }

    @Override
    public String toString() {
        // Identifies the entity by its server id alone.
        return sid + "";
    }
}
