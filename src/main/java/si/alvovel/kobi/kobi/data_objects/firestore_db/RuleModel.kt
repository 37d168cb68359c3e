/*
 * Defines one rule: a set of letter combinations tied to a color index, a language code and an
 * on/off switch, stored in Firestore under the spaced field names below. The companion builds the
 * built-in classic rules, then overlays each one with the selected user's saved enabled, color and
 * short-words choices. Those choices live in SharedPreferences, one file per rule and user,
 * written by savePreferences and read by loadPreferences. Both calls do nothing unless
 * SessionState has a selected user with a non-empty documentId. updateStringsForCurrentLanguage
 * later swaps the hard-coded classic titles and descriptions for localized string resources.
 */
package si.alvovel.kobi.kobi.data_objects.firestore_db

import android.content.Context
import androidx.annotation.Keep
import com.google.firebase.firestore.PropertyName
import app.model.BookLanguage
import app.model.RuleType
import app.model.SessionState
import si.alvovel.kobi.kobi.R
import java.util.Locale

/**
 * Every constructor parameter has a default, so Kotlin also generates the no-argument constructor
 * that Firestore's object mapping needs. Each paired get/set PropertyName maps a property to its
 * stored field name. ruleType and ruleId have no such annotation, so they are stored under their
 * Kotlin names.
 */
@Keep
data class RuleModel(

    // Is this rule enabled
    @get:PropertyName(value = "rule enabled")
    @set:PropertyName(value = "rule enabled")
    var enabled: Boolean = false,

    // Type of rule, custom is not in the list of rules, other are predefined rules
    var ruleType: RuleType = RuleType.CUSTOM,

    // Title of the rule, for example "Vowels" or "Digraphs"
    @get:PropertyName(value = "rule title")
    @set:PropertyName(value = "rule title")
    var title: String = "",

    // Description of the rule
    @get:PropertyName(value = "rule_desc")
    @set:PropertyName(value = "rule_desc")
    var description: String = "",

    @get:PropertyName(value = "rule short words")
    @set:PropertyName(value = "rule short words")
    var shortWords: Boolean = false,

    // Color of this rule, index to the list of colors
    @get:PropertyName(value = "rule color")
    @set:PropertyName(value = "rule color")
    var color: Int = 0,

    // A language for which the rule applies
    @get:PropertyName(value = "rule language")
    @set:PropertyName(value = "rule language")
    var language: Int = 0,

    // A unique identifier of the rule
    var ruleId: String = "",

    // An array of letter combinations that the rule applies to
    @get:PropertyName(value = "rule letter combinations")
    @set:PropertyName(value = "rule letter combinations")
    var letterCombinations: ArrayList<String> = arrayListOf()
)
{
    // Get color resource ID
    fun getColorId(): Int {
        // Indexes 0 to 5 each pick one color resource. Any other value, including negative ones,
        // falls back to red, the same as 5. For example, color = 3 gives R.color.blue.
        return when (color) {
            0 -> R.color.yellow
            1 -> R.color.orange
            2 -> R.color.green
            3 -> R.color.blue
            4 -> R.color.purple
            5 -> R.color.red
            else -> R.color.red
        }
    }

    // Convert array of letter combinations to a space separated string
    fun letterCombinationsToString(): String {
        // Each entry is followed by a space, so the result always ends in one. For example, ["SH",
        // "CH"] gives "SH CH ", and an empty list gives "".
        var result = ""
        for (lc in letterCombinations) {
            result += "$lc "
        }
        return result
    }

    // Convert a space separated string to an array of letter combinations
    fun setLetterCombinationFromString(combinations: String) {
        // Splitting on a single space turns repeated or trailing spaces into empty entries. For
        // example, "sh  ch" gives ["sh", "", "ch"], and an empty input gives [""].
        letterCombinations = ArrayList(combinations.split(" "))

        // Convert letter combination to uppercase
        for (i in letterCombinations.indices) {
            // A fixed Locale.ENGLISH keeps uppercasing from depending on the device locale, such
            // as the Turkish dotted i.
            letterCombinations[i] = letterCombinations[i].uppercase(Locale.ENGLISH)
        }

        // Update rule title with combination
        title = letterCombinationsToString().uppercase(Locale.ENGLISH)
    }

    /**
     * The ID constants below are matched in updateStringsForCurrentLanguage and are built into the
     * SharedPreferences file names. Renaming one detaches that rule from its stored per-user
     * preferences.
     */
    companion object {
        const val defaultCustomRuleDescription = "Custom rule"

        // IDs for classic rules
        const val VOWELS_ID = "vowels"
        const val BOSSY_R_ID = "bossy_r"
        const val VOWEL_TEAMS_ID = "vowel_teams"
        const val DIGRAPHS_ID = "digraphs"
        const val SUFFIXES_ID = "suffixes"
        const val FIRST_LETTER_ID = "first_letter"
        const val LETTER_B_ID = "letter_b"
        const val LETTER_D_ID = "letter_d"
        const val SUFFIX_L_ID = "suffix_l"
        /**
         * The Dutch IDs lack the _ID suffix but are used exactly like the others.
         */
        const val DUTCH_LONG_VOWELS = "dutch_long_vowels"
        const val DUTCH_DIGRAPHS = "dutch_digraphs"
        const val DUTCH_CONSONANTS = "dutch_consonants"
        const val DUTCH_COMBINATIONS_1 = "dutch_combinations_1"
        const val DUTCH_COMBINATIONS_2 = "dutch_combinations_2"
        /**
         * PREFIXES_ID has a localized text case below, but createDefaultRules builds no rule with
         * it.
         */
        const val PREFIXES_ID = "prefixes"

        // Preferences keys
        private const val IS_ENABLED_KEY = "is_enabled"
        /**
         * These keys repeat in every rule's own preferences file. The file name, not the key,
         * tells rules apart.
         */
        private const val COLOR_INDEX_KEY = "color_index"
        private const val SHORT_WORDS_KEY = "short_words"

        // Create a list of default rules
        fun createDefaultRules(context: Context): ArrayList<RuleModel> {
            // Each call returns 14 new rule objects. The positional arguments are enabled,
            // ruleType, title, description, shortWords, color, language and ruleId.
            // letterCombinations is assigned after construction.
            val result = ArrayList<RuleModel>()

            // Vowels rule
            var rule = RuleModel(true, RuleType.CLASSIC, "Vowels",
                "Just vowels, nothing to see here", true, 1, BookLanguage.GENERIC.code, VOWELS_ID)
            // Accented vowels are listed as separate entries beside the plain ones.
            rule.letterCombinations = arrayListOf("A", "E", "I", "O", "U", "Á", "É", "Í", "Ó", "Ú")
            result.add(rule)

            // Bossy R rule
            rule = RuleModel(true, RuleType.CLASSIC, "Bossy R",
                "An 'r' that follows a vowel", true, 2, BookLanguage.ENGLISH.code, BOSSY_R_ID)
            // The entries use regular-expression syntax. Here a character class matches any of the
            // five vowels followed by R.
            rule.letterCombinations = arrayListOf("[AEIOU]R")
            result.add(rule)

            // Vowel teams
            rule = RuleModel(true, RuleType.CLASSIC, "Vowel teams",
                "Vowel teams", true, 2, BookLanguage.ENGLISH.code, VOWEL_TEAMS_ID)
            rule.letterCombinations = arrayListOf(
                "AI", "AY", "EA", "EIGH", "EY", "EE", "EA", "EY", "EI", "IE", "IGH", "OA", "OE", "EW", "UE", "EU", "OI", "OY", "OU", "AU", "AW", "OO")
            result.add(rule)

            // Digraphs
            rule = RuleModel(true, RuleType.CLASSIC, "Digraphs",
                "Digraphs", true, 0, BookLanguage.ENGLISH.code, DIGRAPHS_ID)
            rule.letterCombinations = arrayListOf(
                "SH", "CH", "TH", "WH", "PH", "WR", "CK", "NG", "QU")
            result.add(rule)

            // Suffixes
            rule = RuleModel(false, RuleType.CLASSIC, "Suffixes",
                "Words ending with 'ing' for example", true, 2, BookLanguage.ENGLISH.code, SUFFIXES_ID)
            // The Kotlin escape "\\b" yields the regex word boundary, so ING and ED match only at
            // the end of a word.
            rule.letterCombinations = arrayListOf("ING\\b", "ED\\b")
            result.add(rule)

            // Suffix L
            rule = RuleModel(true, RuleType.CLASSIC, "Končni L",
                "Besede, ki se končajo na L", true, 2, BookLanguage.SLOVENE.code, SUFFIX_L_ID)
            rule.letterCombinations = arrayListOf("L\\b")
            result.add(rule)

            // Letter B
            rule = RuleModel(true, RuleType.CLASSIC, "Letter B",
                "Letter B to the rescue", true, 3, BookLanguage.GENERIC.code, LETTER_B_ID)
            rule.letterCombinations = arrayListOf("B")
            result.add(rule)

            // D letter
            rule = RuleModel(false, RuleType.CLASSIC, "Letter D",
                "If B can't help, D surely will", true, 1, BookLanguage.GENERIC.code, LETTER_D_ID)
            rule.letterCombinations = arrayListOf("D")
            result.add(rule)

            // First letter of a word
            rule = RuleModel(false, RuleType.CLASSIC, "First letter",
                "Every first letter of a word", true, 0, BookLanguage.GENERIC.code, FIRST_LETTER_ID)
            // Matches one letter in any script, or one digit, right after a word boundary.
            rule.letterCombinations = arrayListOf("\\b(\\p{L}|[0-9])")
            result.add(rule)

            // Dutch long vowels
            rule = RuleModel(true, RuleType.CLASSIC, "Lange klinkers",
                "", true, 2, BookLanguage.DUTCH.code, DUTCH_LONG_VOWELS)
            rule.letterCombinations = arrayListOf("AA", "OO", "EE", "UU")
            result.add(rule)

            // Dutch digraphs
            rule = RuleModel(true, RuleType.CLASSIC, "Twe tekenklanken",
                "", true, 3, BookLanguage.DUTCH.code, DUTCH_DIGRAPHS)
            // These entries stay lowercase because they are assigned directly, not through
            // setLetterCombinationFromString.
            rule.letterCombinations = arrayListOf("ij", "ei", "ou", "au", "ie", "oe", "eu", "ui")
            result.add(rule)

            // Dutch consonants
            rule = RuleModel(false, RuleType.CLASSIC, "Medeklinkers",
                "", true, 0, BookLanguage.DUTCH.code, DUTCH_CONSONANTS)
            rule.letterCombinations = arrayListOf("b", "c", "d", "f", "g", "h", "j", "k", "l", "m", "n", "p", "r", "s", "t", "v", "z", "x", "w", "q")
            result.add(rule)

            // Dutch combination 1
            rule = RuleModel(true, RuleType.CLASSIC, "Combinations 1",
                "", true, 2, BookLanguage.DUTCH.code, DUTCH_COMBINATIONS_1)
            rule.letterCombinations = arrayListOf("aai", "ooi", "oei")
            result.add(rule)

            // Dutch combination 2
            rule = RuleModel(true, RuleType.CLASSIC, "Combinations 2",
                "", true, 5, BookLanguage.DUTCH.code, DUTCH_COMBINATIONS_2)
            // Color index 5 maps to red in getColorId.
            rule.letterCombinations = arrayListOf("eeuw", "ieuw", "uw")
            result.add(rule)

            // Load all preferences for default classic rules
            for (classicRule in result) {
                // Preferences are loaded only after every rule exists. Stored per-user values then
                // override the hard-coded enabled, color and shortWords, while titles,
                // descriptions and combinations stay as built.
                loadPreferences(context, classicRule)
            }

            return result
        }

        // Save preferences of this rule
        fun savePreferences(context: Context, rule: RuleModel) {
            // With no selected user nothing is written, and the rule's in-memory values stay
            // unsaved.
            val user = SessionState.instance.selectedUser ?: return

            // A missing documentId becomes an empty string, which the guard below rejects.
            var selectedUserId: String = user.documentId ?: ""

            // Save user preferences only for classic rules
            if (rule.ruleId == "" || rule.ruleType != RuleType.CLASSIC || selectedUserId == "") { return }

            // The file name pairs rule and user. For example, rule ID "vowels" and user "abc" give
            // "rule_vowels_abc", so each rule-user pair has its own file.
            val sharedPreferences = context.getSharedPreferences(
                "rule_" + rule.ruleId + "_" + selectedUserId,
                Context.MODE_PRIVATE
            )
            val editor = sharedPreferences.edit()

            // Write all preferences
            editor.putBoolean(IS_ENABLED_KEY, rule.enabled)
            editor.putInt(COLOR_INDEX_KEY, rule.color)
            editor.putBoolean(SHORT_WORDS_KEY, rule.shortWords)

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, without reporting failure.
            editor.apply()
        }

        // Load preferences for this rule
        private fun loadPreferences(context: Context, rule: RuleModel) {
            // These guards match savePreferences, so both methods resolve the same file name or
            // both skip.
            val user = SessionState.instance.selectedUser ?: return

            var selectedUserId: String = user.documentId ?: ""

            // Load user preferences only for classic rules
            if (rule.ruleId == "" || rule.ruleType != RuleType.CLASSIC || selectedUserId == "") {
                return
            }

            val sharedPreferences = context.getSharedPreferences(
                "rule_" + rule.ruleId + "_" + selectedUserId,
                Context.MODE_PRIVATE
            )

            // Read all keys, keeping the current values as defaults
            rule.enabled = sharedPreferences.getBoolean(IS_ENABLED_KEY, rule.enabled)
            rule.color = sharedPreferences.getInt(COLOR_INDEX_KEY, rule.color)
            rule.shortWords = sharedPreferences.getBoolean(SHORT_WORDS_KEY, rule.shortWords)
        }
    }

    /**
     * Overwrites title and description with string resources for the current configuration. CUSTOM
     * rules keep their own text.
     */
    fun updateStringsForCurrentLanguage(context: Context) {
        // Only update classic rules
        if (ruleType == RuleType.CLASSIC) {
            // A classic rule whose ruleId matches no constant below keeps its existing title and
            // description unchanged.
            when(ruleId) {
                VOWELS_ID -> {
                    title = context.resources.getString(R.string.txtRuleVowelsTitle)
                    description = context.resources.getString(R.string.txtRuleVowelsSubtitle)
                }
                BOSSY_R_ID -> {
                    title = context.resources.getString(R.string.txtRuleBossyRTitle)
                    description = context.resources.getString(R.string.txtRuleBossyRSubtitle)
                }
                VOWEL_TEAMS_ID -> {
                    title = context.resources.getString(R.string.txtRuleVowelTeamsTitle)
                    description = context.resources.getString(R.string.txtRuleVowelTeamsSubtitle)
                }
                DIGRAPHS_ID -> {
                    title = context.resources.getString(R.string.txtRuleDigraphsTitle)
                    description = context.resources.getString(R.string.txtRuleDigraphsSubtitle)
                }
                SUFFIXES_ID -> {
                    title = context.resources.getString(R.string.txtRuleSuffixesTitle)
                    description = context.resources.getString(R.string.txtRuleSuffixesSubtitle)
                }
                SUFFIX_L_ID -> {
                    title = context.resources.getString(R.string.txtRuleSuffixLTitle)
                    description = context.resources.getString(R.string.txtRuleSuffixLSubtitle)
                }
                LETTER_B_ID -> {
                    title = context.resources.getString(R.string.txtRuleLetterBTitle)
                    description = context.resources.getString(R.string.txtRuleLetterBSubtitle)
                }
                LETTER_D_ID -> {
                    title = context.resources.getString(R.string.txtRuleLetterDTitle)
                    description = context.resources.getString(R.string.txtRuleLetterDSubtitle)
                }
                FIRST_LETTER_ID -> {
                    title = context.resources.getString(R.string.txtRuleFirstLetterTitle)
                    description = context.resources.getString(R.string.txtRuleFirstLetterSubtitle)
                }
                DUTCH_LONG_VOWELS -> {
                    title = context.resources.getString(R.string.txtRuleDutchLongVowelsTitle)
                    description = context.resources.getString(R.string.txtRuleDutchLongVowelsSubtitle)
                }
                DUTCH_DIGRAPHS -> {
                    title = context.resources.getString(R.string.txtRuleDutchDigraphsTitle)
                    description = context.resources.getString(R.string.txtRuleDutchDigraphsSubtitle)
                }
                DUTCH_CONSONANTS -> {
                    title = context.resources.getString(R.string.txtRuleDutchConsonantsTitle)
                    description = context.resources.getString(R.string.txtRuleDutchConsonantsSubtitle)
                }
                DUTCH_COMBINATIONS_1 -> {
                    title = context.resources.getString(R.string.txtRuleDutchCombinations1Title)
                    description = context.resources.getString(R.string.txtRuleDutchCombinations1Subtitle)
                }
                DUTCH_COMBINATIONS_2 -> {
                    title = context.resources.getString(R.string.txtRuleDutchCombinations2Title)
                    description = context.resources.getString(R.string.txtRuleDutchCombinations2Subtitle)
                }
                PREFIXES_ID -> {
                    title = context.resources.getString(R.string.txtRulePrefixesTitle)
                    description = context.resources.getString(R.string.txtRulePrefixesSubtitle)
                }
            }
        }
    }
}
