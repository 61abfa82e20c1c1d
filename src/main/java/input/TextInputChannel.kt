/*
 * Holds the TextInputHandler currently registered for text input, or null.
 */
package input

interface TextInputHandler

class TextInputChannel {
    var handler: TextInputHandler? = null
}
