package indi.shinado.piping.addons.keyboard;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A theme for the in-app keyboard: an ".akb" package of key pictures and a config, found by its
 * name.
 */
@Table(name = "TKeyboardEntity")
public class KeyboardItem extends PayableDownloadable {

    public KeyboardItem() {
    }

    public KeyboardItem(GeneralEntity entity) {
        super(entity);
    }

    public KeyboardItem(BaseEntity entity) {
        super(entity);
    }

    @Override
    protected String getPrefix() {
        return "keyboard";
    }

    @Override
    protected String getSuffix() {
        // Always ".akb", whatever the url ends with, unlike the console and result items.
        return ".akb";
    }
}
