/*
 * Firestore data holding per-language enable flags; without an enabled_languages field, en, es and
 * nl start enabled and sl disabled.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai

import androidx.annotation.Keep
import com.google.firebase.firestore.PropertyName

@Keep
data class StoryCreatorBaseDocument (
    @get:PropertyName(value = "enabled_languages")
    @set:PropertyName(value = "enabled_languages")
    var languagesEnabled : Map<String, Boolean> = mapOf(
        "en" to true,
        "es" to true,
        "sl" to false,
        "nl" to true
    )
)
