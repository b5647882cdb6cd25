package indi.shinado.piping.addons.result;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

/**
 * A look for the result chips: a nine-patch picture (a ".png" url) or a ".rst" package with the
 * view's code.
 */
@Table(name = "TResultViewEntity")
public class ResultTextViewItem extends PayableDownloadable {

    public ResultTextViewItem() {
    }

    public ResultTextViewItem(GeneralEntity entity) {
        super(entity);
    }

    public ResultTextViewItem(BaseEntity entity) {
        super(entity);
    }

    @Override
    protected String getPrefix() {
        return "result";
    }

    @Override
    protected String getSuffix() {
        // A null url, or any url not ending in ".png", gives an ".rst" package.
        return url != null && url.endsWith(".png") ? ".png" : ".rst";
    }
}
