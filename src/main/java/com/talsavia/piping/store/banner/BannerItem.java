/*
 * Serializable banner entry holding a target URL and preview path copied from a GeneralEntity. Two
 * entries are equal when their URLs match.
 */
package com.talsavia.piping.store.banner;

import indi.shinado.piping.downloadable.GeneralEntity;

import java.io.Serializable;

public class BannerItem implements Serializable {

    public String url;
    public String preview;

    public BannerItem(GeneralEntity entity){
        this.url = entity.url;
        this.preview = entity.preview;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof BannerItem && url.equals(((BannerItem) o).url);
    }
}
