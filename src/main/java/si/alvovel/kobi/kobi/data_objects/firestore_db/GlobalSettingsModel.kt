/*
 * Holds the user's reading settings and usage statistics as one Firestore document. The stored
 * fields map to snake_case or space-separated keys through PropertyName. Two excluded runtime-only
 * properties sit beside them: the assist style and a list of generated rules. insertGeneratedRules
 * fills that list, and combineAllRules merges it with the stored rules. Call insertGeneratedRules
 * first, or the combined list holds only stored rules.
 */
package si.alvovel.kobi.kobi.data_objects.firestore_db

import android.content.Context
import androidx.annotation.Keep
import app.ui.widgets.TextStyle
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.PropertyName

/**
 * The key strings must match the stored documents exactly, spaces included. Renaming one makes
 * existing documents load that field as its default.
 */
@Keep
data class GlobalSettingsModel(
    @get:PropertyName("bg_hue") @set:PropertyName("bg_hue") var bgHue: Int = 0,
    @get:PropertyName("bg_saturation") @set:PropertyName("bg_saturation") var bgSaturation: Int = 10,
    @get:PropertyName("font size") @set:PropertyName("font size") var fontSize: Int = 48,
    @get:PropertyName("lineheight multiplier") @set:PropertyName("lineheight multiplier") var lineHeightMultiplier: Float = 1.4f,
    @get:PropertyName("reading_assist_index") @set:PropertyName("reading_assist_index") var readingAssistIndex: Int = 0,
    @get:PropertyName("selected font") @set:PropertyName("selected font") var selectedFontIndex: Int = 2,

    @get:PropertyName("stat app lunches") @set:PropertyName("stat app lunches") var statAppLaunches: Int = 0,
    @get:PropertyName("stat bookActivityUptime uptime") @set:PropertyName("stat bookActivityUptime uptime") var statBookActivityUptime: Float = 0f,
    @get:PropertyName("stat duration assist") @set:PropertyName("stat duration assist") var statDurationAssist: Float = 0f,
    @get:PropertyName("stat duration edit mode") @set:PropertyName("stat duration edit mode") var statDurationEditMode: Float = 0f,
    @get:PropertyName("stat duration normal") @set:PropertyName("stat duration normal") var statDurationNormal: Float = 0f,
    @get:PropertyName("stat tts word listened") @set:PropertyName("stat tts word listened") var statTTSWordsListened: Int = 0,

    @get:PropertyName("uppercase") @set:PropertyName("uppercase") var uppercase: Boolean = false,
    @get:PropertyName("word_spacing") @set:PropertyName("word_spacing") var wordSpacing: Int = 2,

    @get:PropertyName("classic rules") @set:PropertyName("classic rules") var rules: ArrayList<RuleModel> = arrayListOf()
) {

    // Excluded from Firestore in both directions, so this always starts as LIGHT_WORD after
    // loading, whatever readingAssistIndex says.
    @get:Exclude @set:Exclude var readingAssistMode: TextStyle = TextStyle.LIGHT_WORD
    // Never persisted. It is refilled at runtime by insertGeneratedRules.
    @get:Exclude @set:Exclude var generatedRules: ArrayList<RuleModel> = arrayListOf()

    // Builds a fresh list with the stored rules first, then the generated ones, without removing
    // duplicates. For example, 2 stored and 3 generated rules give 5 entries, the stored ones
    // first. The list itself is new, but the RuleModel objects in it are shared.
    fun combineAllRules(): ArrayList<RuleModel> {
        val finalList = arrayListOf<RuleModel>()
        finalList.addAll(rules)
        finalList.addAll(generatedRules)
        return finalList
    }

    // Clearing first keeps repeated calls from piling up copies of the default rules.
    fun insertGeneratedRules(context: Context) {
        generatedRules.clear()
        generatedRules.addAll(RuleModel.createDefaultRules(context))
    }

}
