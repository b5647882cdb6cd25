package indi.shinado.piping.downloadable;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.io.Serializable;
import java.util.Locale;

/**
 * A store item of one kind (widget, console skin, wallpaper, ...), stored in the table of its
 * subclass with one row per server id. Its file is "prefix_serverId suffix" in the download
 * folder, the prefix and suffix being given by the subclass.
 */
public abstract class PayableDownloadable extends Model implements Downloadable, Payable, Serializable {

    /**
     * A unique cId gives one row per server id. getById and update both key on it.
     */
    @Column(name = "cId", unique = true)
    public int sid;

    @Column(name = "cName")
    public String name = "";

    @Column(name = "cPackage")
    public String pkg = "";

    @Column(name = "cUrl")
    public String url = "";

    @Column(name = "cPreview")
    public String preview = "";

    /**
     * The price text shown in the store; empty when the item is free.
     */
    @Column(name = "cPricing")
    public String pricing = "";

    @Column(name = "cAuthor")
    public String author = "";

    @Column(name = "cClassName")
    public String className = "";

    @Column(name = "cVersionName")
    public String versionName = "";

    @Column(name = "cVersionCode")
    public int versionCode;

    @Column(name = "cIntroduction")
    public String introduction = "";

    /**
     * Not stored: the id of the running download task, and the store's marks.
     */
    public int fileId;
    public boolean isDownloaded;
    public boolean needUpdate;

    /**
     * ActiveAndroid needs a no-argument constructor to build rows read from the database.
     */
    public PayableDownloadable() {
    }

    /**
     * The unstored fields keep their defaults: fileId 0 and both marks false.
     */
    public PayableDownloadable(GeneralEntity entity) {
        sid = entity.sid;
        name = entity.name;
        pkg = entity.pkg;
        url = entity.url;
        preview = entity.preview;
        pricing = entity.pricing;
        author = entity.author;
        className = entity.className;
        versionName = entity.versionName;
        versionCode = entity.versionCode;
        introduction = entity.introduction;
    }

    public PayableDownloadable(BaseEntity entity) {
        sid = entity.sid;
        name = entity.name;
        pkg = entity.pkg;
        url = entity.url;
        preview = entity.preview;
        pricing = entity.pricing;
        author = entity.author;
        className = entity.className;
        versionName = entity.versionName;
        versionCode = entity.versionCode;
        introduction = entity.introduction;
    }

    /**
     * @return the start of the file name, also the kind named in the sku
     */
    protected abstract String getPrefix();

    /**
     * @return the end of the file name, such as ".wgt"
     */
    protected abstract String getSuffix();

    /**
     * @return the extension of the url's last part (such as ".jpg"), or the fallback without one
     */
    protected String getUrlSuffix(String fallback) {
        // With ".../img.v2.jpg" this gives ".jpg". With ".../file", or a dot only in an earlier
        // part such as "a.b/file", it gives the fallback.
        if (url == null) {
            return fallback;
        }
        String last = url.substring(url.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot < 0 ? fallback : last.substring(dot);
    }

    /**
     * @return the stored item of this kind with the server id, or null
     */
    public <T extends PayableDownloadable> T getById(int id) {
        // Queries the table of the runtime subclass. The result is cast to T unchecked.
        return new Select().from(getClass()).where("cId = ?", id).executeSingle();
    }

    /**
     * Writes this item's fields over the stored item with the same server id.
     */
    public void update() {
        // sid is only matched, never set. When no row has it, nothing is written and no row is
        // inserted.
        new Update(getClass()).set("cName = ?, cPackage = ?, cUrl = ?, cPreview = ?, cPricing = ?, "
                        + "cAuthor = ?, cClassName = ?, cVersionName = ?, cVersionCode = ?, "
                        + "cIntroduction = ?",
                name, pkg, url, preview, pricing, author, className, versionName, versionCode,
                introduction)
                .where("cId = ?", sid).execute();
    }

    @Override
    public int getServerId() {
        return sid;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getClassName() {
        return className;
    }

    @Override
    public String getFileName() {
        // Prefix "widget", sid 42 and suffix ".wgt" give "widget_42.wgt".
        return getPrefix() + "_" + sid + getSuffix();
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getPreview() {
        return preview;
    }

    public String pricing() {
        return pricing;
    }

    @Override
    public boolean isFree() {
        // A null price counts as free.
        return pricing == null || pricing.isEmpty();
    }

    /**
     * The kind, the lower-cased name and the server id, e.g. "widget_clock_42".
     */
    @Override
    public String getSku() {
        // Locale.ROOT keeps the sku the same whatever the device language. A null name gives
        // "empty".
        return String.format("%s_%s_%s", getPrefix(),
                name == null ? "empty" : name.toLowerCase(Locale.ROOT), sid);
    }

    /**
     * A bought item is priced as free from then on.
     */
    @Override
    public void purchase() {
        // Changed only in memory; this method neither saves nor updates the row.
        pricing = "";
    }
}
