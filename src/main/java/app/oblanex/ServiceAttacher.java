/*
 * Callback interface for handing an asset pack extraction service to an implementer.
 */
package app.oblanex;

import com.google.android.play.core.assetpacks.AssetPackExtractionService;

public interface ServiceAttacher {
    void attach(AssetPackExtractionService service);
}
