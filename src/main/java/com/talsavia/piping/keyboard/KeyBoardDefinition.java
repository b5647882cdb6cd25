/*
 * Maps modifier key codes to a bit mask: mode change, done, 35 and 36 give 16; every other code
 * gives 0.
 */
package com.talsavia.piping.keyboard;

import android.inputmethodservice.Keyboard;

public class KeyBoardDefinition {
    public static int getModifierMask(int modifierKey) {
        switch (modifierKey) {
            case KeyboardManage.KEYCODE_MODE_CHANGE:
            case Keyboard.KEYCODE_DONE:
            case 35:
            case 36:
                return 16;
        }
        return 0;
    }
}
