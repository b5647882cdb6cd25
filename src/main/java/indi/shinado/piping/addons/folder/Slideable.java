package indi.shinado.piping.addons.folder;

/**
 * A desk menu that slides open and closed, such as a drawer.
 */
public interface Slideable {

    /**
     * Closes the menu when it is open.
     *
     * @return whether it was open
     */
    boolean collapse();

    interface OnSlideStatusChangeListener {
        /**
         * The menu went from one state to another (the drawer library's state constants).
         */
        void onSlideStatusChanged(int from, int to);
    }
}
