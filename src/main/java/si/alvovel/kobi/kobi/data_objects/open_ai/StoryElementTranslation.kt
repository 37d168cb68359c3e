/*
 * One language's enable flag and prompt text for a story element.
 */
package si.alvovel.kobi.kobi.data_objects.open_ai

import androidx.annotation.Keep

@Keep
data class StoryElementTranslation (
    var enabled: Boolean = true,
    var language: String = "",
    var prompt: String = ""
)
