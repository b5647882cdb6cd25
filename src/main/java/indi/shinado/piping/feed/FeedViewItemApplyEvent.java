/*
 * Carries a single feed item to be applied, fixed at construction and exposed through one getter.
 */
package indi.shinado.piping.feed;

public final class FeedViewItemApplyEvent {
    private final FeedViewItem feedItem;

    public FeedViewItemApplyEvent(FeedViewItem feedItem) {
        super();
        this.feedItem = feedItem;
    }

    public final FeedViewItem getFeedItem() {
        return feedItem;
    }
}
