/*
 * Text display styles, each holding a fixed integer given through the private constructor; the
 * static defaults holder has no members.
 */
package app.ui.widgets;

public enum TextStyle {
    LIGHT_WORD(0),
    LIGHT_LINE(1),
    LIGHT_WORD_VOICE(2),
    LIGHT_SENTENCE(2),
    DARK_SQUARE(4);
    public static final TextStyle.TextStyleDefaults defaults = new TextStyle.TextStyleDefaults();
    private final int value;

    private TextStyle(int value) {
        this.value = value;
    }

    public static final class TextStyleDefaults {
        private TextStyleDefaults() {
        }
    }
}
