/*
 * Firestore-mapped story element whose documentId and translations are excluded from mapping and
 * must be set separately before the language queries below mean anything.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai

import androidx.annotation.Keep
import com.google.firebase.firestore.Exclude

@Keep
data class StoryDecoratorModel(
    var category : String = "",
    var image : String = "",
    var enabled: Boolean = true,
    var cover_small: String = "",
    var cover_large: String = "",
    var description: String = ""
) {
    @get:Exclude
    @set:Exclude
    var documentId: String = ""

    @get:Exclude
    @set:Exclude
    var translations: ArrayList<StoryElementTranslation> = arrayListOf<StoryElementTranslation>()

    /**
     * Needs both a language match and an enabled flag.
     */
    fun containsEnabledTranslationFor(language: String): Boolean =
        translations.any { it.language == language && it.enabled }

    /**
     * Ignores the enabled flag; returns the first match, or null.
     */
    fun getStoryElementTranslationFor(language: String): StoryElementTranslation? =
        translations.filter { it.language == language }.firstOrNull()

}
