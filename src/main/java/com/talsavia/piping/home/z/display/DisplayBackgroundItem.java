/*
 * Downloadable display item stored in the DisplayItem table, giving the base class the prefix
 * display and the suffix .dis.
 */
package com.talsavia.piping.home.z.display;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.PayableDownloadable;

@Table(name = "DisplayItem")
public class DisplayBackgroundItem extends PayableDownloadable {

    @Override
    protected String getPrefix() {
        return "display";
    }

    @Override
    protected String getSuffix() {
        return ".dis";
    }
}
