// Stand-in for TourGuide's ToolTip (tourguide.tourguide): title, description and the side of the
// target (a Gravity value) where the guide's text box goes.
package tourguide.tourguide;

import android.view.Gravity;

public class ToolTip {
    String title;
    String description;
    int gravity = Gravity.CENTER;

    public ToolTip setTitle(String title) {
        this.title = title;
        return this;
    }

    public ToolTip setDescription(String description) {
        this.description = description;
        return this;
    }

    public ToolTip setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }
}
