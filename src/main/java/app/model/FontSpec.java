/*
 * Describes one font by name, font resource id and line spacing, and resolves the Typeface from
 * that resource through ResourcesCompat each time loadTypeface is called; the loaded flag starts
 * false and is only set from outside.
 */
package app.model;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

public class FontSpec {
    private String fontName;
    private Boolean loaded;

    private int fontResId;
    private float lineSpacing;


    public FontSpec(Context context, String fontName, int fontResId, float lineSpacing) {
        this.fontName = fontName;
        this.loaded = false;
        this.fontResId = fontResId;
        this.lineSpacing = lineSpacing;
    }


    public String getFontName() {
        return fontName;
    }

    public Typeface loadTypeface(Context context) {
        return ResourcesCompat.getFont(context, fontResId);
    }

    public void setLoaded(Boolean loaded) {
        this.loaded = loaded;
    }


}
