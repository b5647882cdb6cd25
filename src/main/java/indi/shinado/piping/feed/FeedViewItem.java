/*
 * Represents a downloadable feed view, the item BaseEntity.createItem builds for type 11. It is
 * stored in table "TFeedViewEntity" and gives its superclass the prefix "feed" and the suffix
 * ".fed".
 */
package indi.shinado.piping.feed;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.BaseEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

import java.io.Serializable;

@Table(name = "TFeedViewEntity")
public class FeedViewItem extends PayableDownloadable implements Serializable {

	public FeedViewItem() {
	}
	public FeedViewItem(BaseEntity entity) {
		super(entity);

	}

	@Override
	protected String getPrefix() {
		return "feed";
	}

	@Override
	protected String getSuffix() {
		return ".fed";
	}
}
