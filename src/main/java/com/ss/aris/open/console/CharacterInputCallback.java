/*
 * Handed to Console.waitForCharacterInput to receive the character typed.
 */
package com.ss.aris.open.console;

public interface CharacterInputCallback {
    void onCharacterInput(String character);
}
