/*
 * Holds one downloadable add-on as an ActiveAndroid row in table GeneralItem. The constructor
 * copies a remote ISObject into the fields, picking Chinese or English pricing and description.
 * The row is then saved, rewritten by updateRecord or removed by deleteRecord, and both of those
 * match on the unique sId column. createDownloadable turns the row's type code into the matching
 * PayableDownloadable subclass, and isLangSupported reads the language bit mask.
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
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.widgets.WidgetItem;

@Table(name = "GeneralItem")
public class GeneralEntity extends Model {

	@Column(name = "url")
	public String url = "";

	@Column(name = "name")
	public String name = "";

	@Column(name = "author")
	public String author = "";

	@Column(name = "pkg")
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

	@Column(name = "updatedAt")
	public long updatedAt = 0;

	//0x00 -> No language
	//0x01 -> Chinese
	//0x02 -> English
    private int langFlags = 0x03;
    /**
     * langFlags and enabled carry no Column annotation, so ActiveAndroid does not store them, and
     * a row read back from the database keeps these defaults: both languages, enabled.
     */
    public boolean enabled = true;

	/**
	 * sid comes from the remote pId and must be set before updateRecord or deleteRecord run, since
	 * both match rows on it.
	 */
	@Column(name = "sId", unique = true)
	public int sid;

	@Column(name = "targetVersion")
	public int targetVersion;

	@Column(name = "versionCode")
	public int versionCode;

	public GeneralEntity(){
	}

	public GeneralEntity(ISObject item, boolean isChinese) {
		this();
		sid = item.getInt("pId");
		name = item.getString("name");
		type = item.getInt("type");
		url = item.getString("url");
		author = item.getString("author");
		pkg = item.getString("packageName");
		className = item.getString("className");
		targetVersion = item.getInt("targetVersion");
		versionCode = item.getInt("versionCode");
		versionName = item.getString("versionName");
		// Chinese picks the pricing and desc fields, otherwise the _en variants.
		pricing = isChinese ? item.getString("pricing") : item.getString("pricing_en");
		introduction = isChinese ? item.getString("desc") : item.getString("desc_en");
		preview = item.getString("preview");
		script = item.getString("script");
		// Kept as epoch milliseconds taken from the remote date.
		updatedAt = item.getDate("updatedAt").getTime();
		langFlags = item.getInt("lang");
        enabled = item.getBoolean("enabled");
	}

	public void updateRecord(){
		// Rewrites the row whose sId equals sid and turns null strings into empty ones;
		// introduction and updatedAt are not in the set list, so their stored values stay as they
		// were.
		new Update(GeneralEntity.class).set("url = ?, name = ?, type = ?, author = ?, className = ?, pkg = ?, script = ?, pricing = ?, preview = ?, versionName = ?, versionCode = ?, targetVersion = ?",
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
				targetVersion)
				.where("sId = ?", sid).execute();
	}

    public boolean isLangSupported(boolean isChinese){
        boolean supportFirst = (langFlags & 0x01) == 0x01;//check 1st bit
        boolean supportSecond = (langFlags & 0x02) == 0x02;//check 2nd bit

        // Bit 0x01 means Chinese and 0x02 English; with the default 0x03 both checks pass, while
        // flags 0x02 with isChinese true give false.
        return (isChinese && supportFirst) || (!isChinese && supportSecond);
    }

	public void deleteRecord() {
		new Delete().from(GeneralEntity.class).where("sId = ?", sid).execute();
	}

	public PayableDownloadable createDownloadable() {
		PayableDownloadable item = null;
		// Type codes not listed, such as the default 0, leave item null, so callers receive null.
		switch (type){
			case 1:
				item = new WidgetItem(this);
				break;
			case 3:
				item = new LiveWallpaperItem(this);
				break;
            case 7:
                item = new KeyboardItem(this);
                break;
            case 8:
                item = new ConsoleItem(this);
                break;
            case 9:
                item = new ResultTextViewItem(this);
                break;
            case 101:
                item = new FontItem(this);
                break;
		}
		return item;
	}

	@Override
	public String toString() {
		// Identifies the entity only by its sid, for example "42".
		return sid + "";
	}

}
