// Stand-in for TourGuide's Overlay (tourguide.tourguide): how the dark layer over the screen
// answers taps.
package tourguide.tourguide;

import android.view.View;

public class Overlay {
    View.OnClickListener onClickListener;
    boolean disableClick;

    /**
     * A tap on the dark layer runs the listener.
     */
    public Overlay setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
        return this;
    }

    /**
     * With true and no listener, the dark layer swallows taps so the views under it get none;
     * with false they pass through.
     */
    public Overlay disableClick(boolean disable) {
        disableClick = disable;
        return this;
    }
}
