/*
 * Describes a downloadable widget persisted in the TWidgetEntity table, taking its behaviour from
 * PayableDownloadable and supplying only the "widget" prefix and ".wgt" suffix through getPrefix
 * and getSuffix.
 */
package indi.shinado.piping.widgets;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

import java.io.Serializable;

@Table(name = "TWidgetEntity")
public class WidgetItem extends PayableDownloadable implements Serializable {

    public WidgetItem() {}

    /**
     * Sets the inherited sid, name and pkg fields after the no-arg constructor; every other field
     * keeps its default.
     */
    public WidgetItem(int sid, String name, String pkg) {
        this();
        this.sid = sid;
        this.name = name;
        this.pkg = pkg;
    }

    public WidgetItem(GeneralEntity entity) {
        super(entity);
    }

    public WidgetItem(BaseEntity entity) {
        super(entity);
    }

    @Override
    protected String getPrefix() {
        return "widget";
    }

    @Override
    protected String getSuffix() {
        return ".wgt";
    }
}
