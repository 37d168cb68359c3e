package app.dialog;

/**
 * Receives each reader setting change on its own, as soon as it is changed.
 */
public interface ReaderSettingsListener {

    void onThemeChanged(int themeIndex);

    void onFontChanged(int fontIndex);

    void onFontSizeChanged(int fontSize);

    void onAlignmentChanged(int alignment);

    void onMarginChanged(int margin);

    void onLineSpacingChanged(float lineSpacing);

    void onTextScaleChanged(float textScale);

    void onNightModeChanged(boolean nightMode);

    void onBrightnessChanged(int brightness);
}
