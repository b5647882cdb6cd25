package indi.shinado.piping.addons.font;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A font file for the console; the file keeps the url's extension (".ttf" without one).
 */
@Table(name = "TFontEntity")
public class FontItem extends PayableDownloadable {

    public FontItem() {
    }

    public FontItem(GeneralEntity entity) {
        super(entity);
    }

    public FontItem(BaseEntity entity) {
        super(entity);
    }

    @Override
    protected String getPrefix() {
        return "font";
    }

    @Override
    protected String getSuffix() {
        // For example, a url ending in ".otf" keeps ".otf", and one ending in "/mono" gets ".ttf".
        return getUrlSuffix(".ttf");
    }
}
