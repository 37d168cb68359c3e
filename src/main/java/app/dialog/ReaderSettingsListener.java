package app.dialog;

/**
 * Receives each reader setting change on its own, as soon as it is changed. The preview calls come
 * while a slider is dragged; the matching committed call comes when it is released.
 */
public interface ReaderSettingsListener {

    void onWordSpacingChanged(int wordSpacing);

    void onBackgroundHueChanged(int hue);

    void onFontSizeChanged(int fontSize);

    void onFontSelected(int fontIndex);

    void onBackgroundSaturationChanged(int saturation);

    void onLineSpacingChanged(float lineSpacing);

    void onLineSpacingPreview(float lineSpacing);

    void onUppercaseChanged(boolean uppercase);

    void onFontSizePreview(int fontSize);
}
