package indi.shinado.piping.addons.font;

/**
 * Asks the home screen to load the console font again.
 */
public class ApplyFontEvent {
}
