/*
 * Turns a KeyEvent into the text it types, using the key's own character map with shift optionally
 * forced on.
 */
package com.norlavex.support.utils;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

public class InputUtil {

    /**
     * Text typed by the key, with shift applied when isShiftPressed; null when the key types
     * nothing (or is a dead key).
     */
    public static String getKeyCodeString(KeyEvent event, boolean isShiftPressed) {
        int unicode = event.getUnicodeChar(isShiftPressed ? KeyEvent.META_SHIFT_ON : 0);
        // 0 means the key types no character, and the COMBINING_ACCENT bit marks a dead key;
        // toChars gives two chars for code points above 0xFFFF.
        if (unicode == 0 || (unicode & KeyCharacterMap.COMBINING_ACCENT) != 0) {
            return null;
        }
        return new String(Character.toChars(unicode));
    }
}
