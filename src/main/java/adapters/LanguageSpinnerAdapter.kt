/*
 * Shows language names in a spinner with the first character title-cased by the locale passed in;
 * the change happens in getItem, which ArrayAdapter uses to fill each row, so the list passed in
 * stays as it was.
 */
package adapters

import android.content.Context
import android.widget.ArrayAdapter
import java.util.Locale

/**
 * Spinner adapter for language names; each name starts with a capital letter of the given locale,
 * since display names of some languages are lower case ("slovenščina").
 */
class LanguageSpinnerAdapter(
    context: Context,
    resource: Int,
    textViewResourceId: Int,
    languages: List<String>,
    private val locale: Locale
) : ArrayAdapter<String>(context, resource, textViewResourceId, languages) {

    /**
     * With a Turkish locale a name starting with i gets a dotted capital İ; a null item stays
     * null.
     */
    override fun getItem(position: Int): String? =
        super.getItem(position)?.replaceFirstChar { it.titlecase(locale) }
}
