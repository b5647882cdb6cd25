/*
 * Stored downloadable model for a theme. Its url holds the encoded list of included items that
 * ThemeDownloadHelper reads. The overrides return the "theme" prefix and ".thm" suffix that
 * PayableDownloadable asks for.
 */
package com.talsavia.piping.store.theme;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

@Table(name = "ThemeItem")
public class ThemeItem extends PayableDownloadable {

    /**
     * Defaults to an empty string, so objects built by any constructor start with a non-null
     * objectId.
     */
    @Column(name = "objectId")
    public String objectId = "";

    public ThemeItem() {
    }

    public ThemeItem(GeneralEntity entity) {
        super(entity);
    }

    public ThemeItem(BaseEntity entity) {
        super(entity);
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected String getPrefix() {
        return "theme";
    }

    @Override
    protected String getSuffix() {
        return ".thm";
    }
}
