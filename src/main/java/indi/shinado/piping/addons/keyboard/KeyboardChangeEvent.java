package indi.shinado.piping.addons.keyboard;

/**
 * Tells that the keyboard settings changed.
 */
public class KeyboardChangeEvent {
}
