package indi.shinado.piping.addons.console;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A console skin: a nine-patch picture (a ".png" url) or a ".csl" package with the view's code
 * and its pictures and fonts.
 */
@Table(name = "TConsoleEntity")
public class ConsoleItem extends PayableDownloadable {

    public ConsoleItem() {
    }

    public ConsoleItem(GeneralEntity entity) {
        super(entity);
    }

    public ConsoleItem(BaseEntity entity) {
        super(entity);
    }

    @Override
    protected String getPrefix() {
        return "console";
    }

    @Override
    protected String getSuffix() {
        // A null url, or any url not ending in ".png", is taken as a ".csl" package. For example,
        // "a/b.png" gives ".png".
        return url != null && url.endsWith(".png") ? ".png" : ".csl";
    }
}
