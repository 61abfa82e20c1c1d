/*
 * One pending accent is kept in deadChar between calls, with 0 meaning none.
 */
package text

import android.view.KeyCharacterMap

/** Combines a dead key's accent with the character typed after it. */
class CharacterCombiner {
    private var deadChar = 0

    fun combine(codePoint: Int): Char {
        // A code point flagged as a combining accent is stored without the flag and returned as
        // that character.
        if (codePoint and KeyCharacterMap.COMBINING_ACCENT != 0) {
            deadChar = codePoint and KeyCharacterMap.COMBINING_ACCENT_MASK
            return deadChar.toChar()
        }
        if (deadChar != 0) {
            // The pending accent is cleared whatever happens; if getDeadChar finds no combination
            // it returns 0, and the plain character is returned instead.
            val combined = KeyCharacterMap.getDeadChar(deadChar, codePoint)
            deadChar = 0
            if (combined != 0) return combined.toChar()
        }
        return codePoint.toChar()
    }
}
