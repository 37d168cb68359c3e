/*
 * Reads feature flags, billing IDs, localized splash text, book-creator settings and
 * text-to-speech settings from Firebase Remote Config, and parses the JSON-valued keys with Gson
 * into the nested data classes. fetchRemoteConfig must run first. It applies a 12-hour minimum
 * fetch interval and the XML defaults, then fetches and activates. Its completion handler sets
 * configFetched and invokes the caller's callback. Every getter reads the singleton
 * FirebaseRemoteConfig on each call and caches nothing, so it returns whatever is currently
 * active: the XML defaults before activation and the remote values after. The JSON getters build a
 * fresh Gson and reparse the string on each call.
 */
package si.alvovel.kobi.kobi.utils.misc

import android.util.Log
import androidx.annotation.Keep
import com.google.android.gms.tasks.Task
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.google.gson.GsonBuilder
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.data_objects.open_ai.StoryCreatorConfigModel
import si.alvovel.kobi.kobi.data_objects.open_ai.StoryCreatorConfigPromptsModel
import app.firestore.SpeechModule
import com.google.gson.annotations.SerializedName

/**
 * Contains helper functions to retrieve the values from Firebase's Remote Config.
 * It first fetches the configs, then activates them.
 * @see [fetchRemoteConfig]
 */
object RemoteConfigService {
    /**
     * Set to true only by onFetchAndActivateComplete and never reset, so it records that a fetch
     * attempt finished, including a failed one.
     */
    private var configFetched = false

    /**
     * Lets code that may run before the fetch callback check whether activation has been
     * attempted; true does not mean the fetch succeeded.
     */
    fun isConfigFetched(): Boolean {
        return configFetched
    }

    fun shouldShowCreateScreen(): Boolean {
        // apply logs the flag and returns it unchanged; getBoolean yields false when the key is in
        // neither the remote values nor the defaults.
        return FirebaseRemoteConfig.getInstance().getBoolean("ob_show_create_screen").apply {
            Log.d("remoteConfig", "Show create screen: $this")
        }
    }

    fun areUserTaskCardsEnabled(): Boolean {
        // Same log-and-return pattern as shouldShowCreateScreen.
        return FirebaseRemoteConfig.getInstance().getBoolean("user_task_cards_enabled").apply {
            Log.d("remoteConfig", "Showing user task cards: $this")
        }
    }

    /**
     * The splash_question key holds one JSON object with a question per language. The tag picks
     * the field, and tags other than en, es, sl and nl give an empty string.
     */
    fun getSplashQuestion(forLangTag: String): String {
        val splashQuestionString = FirebaseRemoteConfig.getInstance().getString("splash_question")
        with(splashQuestionString) {
            val gson = GsonBuilder().create()
            // The TypeToken subclass supplies the target type to Gson, and @SerializedName on
            // SplashQuestion maps keys such as question_en to the Kotlin fields.
            val localeSplashQuestion = gson.fromJson<SplashQuestion>(this,
                SplashQuestionType().type)

            when (forLangTag) {
                "en" -> return localeSplashQuestion.questionEn
                "es" -> return localeSplashQuestion.questionEs
                "sl" -> return localeSplashQuestion.questionSl
                "nl" -> return localeSplashQuestion.questionNl
                else -> {
                    return ""
                }
            }
        }
    }

    /**
     * splash_answers holds a JSON array of per-language answer objects; index selects the element
     * and forLangTag selects the field. For example, with three elements, index 2 and tag sl
     * return the third element's usp_sl, while index 3 returns an empty string.
     */
    fun getSplashAnswer(forLangTag: String, index: Int): String {
        val splashAnswersString = FirebaseRemoteConfig.getInstance().getString("splash_answers")
        with(splashAnswersString) {
            val gson = GsonBuilder().create()
            val localeSplashAnswers = gson.fromJson<List<SplashAnswers>>(this,
                SplashAnswersListType().type)

            // index may be out of bounds of the list
            if (index >= localeSplashAnswers.size) return ""

            // Unknown language tags return an empty string, as in getSplashQuestion.
            when (forLangTag) {
                "en" -> return localeSplashAnswers[index].usp_en
                "es" -> return localeSplashAnswers[index].usp_es
                "sl" -> return localeSplashAnswers[index].usp_sl
                "nl" -> return localeSplashAnswers[index].usp_nl
                else -> {
                    return ""
                }
            }
        }
    }

    /**
     * Parses the whole book_creator_config JSON on each call just to read its enabled flag.
     */
    fun isBookCreatorEnabled(): Boolean {
        return getBookCreatorConfig().enabled
    }

    fun shouldUseLegacyBookDb(): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean("use_legacy_book_db")
    }

    /**
     * Deserializes book_creator_config into StoryCreatorConfigModel through the
     * StoryCreatorConfigType token; the result is not cached, so each call reflects the currently
     * active value.
     */
    fun getBookCreatorConfig(): StoryCreatorConfigModel {
        val storyCreatorConfig = FirebaseRemoteConfig.getInstance().getString("book_creator_config")
        with(storyCreatorConfig) {
            val gson = GsonBuilder().create()
            val config: StoryCreatorConfigModel = gson.fromJson(this,
                StoryCreatorConfigType().type
            )

            return config
        }
    }

    /**
     * Same parse-on-every-call approach, applied to book_creator_config_prompts.
     */
    fun getBookCreatorConfigPrompts(): StoryCreatorConfigPromptsModel {
        val storyCreatorPrompts = FirebaseRemoteConfig.getInstance().getString("book_creator_config_prompts")
        with(storyCreatorPrompts) {
            val gson = GsonBuilder().create()
            val prompts: StoryCreatorConfigPromptsModel = gson.fromJson(this,
                StoryCreatorConfigPromptsType().type
            )

            return prompts
        }
    }

    /**
     * Returns the parsed azure_tts_settings object; its per-language getters fall back to
     * SpeechModule when a group is missing from the JSON.
     */
    fun getAzureTtsSettings(): AzureTTSSettings {
        val azureTtsSettings = FirebaseRemoteConfig.getInstance().getString("azure_tts_settings")
        with(azureTtsSettings) {
            return GsonBuilder().create().fromJson(this,
                AzureTtsSettingsType().type
            )
        }
    }

    /**
     * Maps the zero-based index to the one-based key names: index 0 reads splash_answer_1_enabled
     * and index 2 reads splash_answer_3_enabled. Any other index, negative included, returns false
     * without reading config.
     */
    fun isSplashAnswerEnabled(index: Int): Boolean {
        when(index) {
            0 ->{
                return FirebaseRemoteConfig.getInstance().getBoolean("splash_answer_1_enabled")
            }
            1 -> {
                return FirebaseRemoteConfig.getInstance().getBoolean("splash_answer_2_enabled")
            }
            2 -> {
                return FirebaseRemoteConfig.getInstance().getBoolean("splash_answer_3_enabled")
            }
            else -> { return false }
        }
    }

    /**
     * Fetches the remote config from Firebase and activates it.
     * [onFetchAndActivate] is called once the fetch completes, whether it succeeded or not.
     */
    fun fetchRemoteConfig(onFetchAndActivate: () -> Unit) {
        val remoteConfig = Firebase.remoteConfig
        // applyFetchSettings sets the minimum fetch interval to 43,200 seconds (12 hours); within
        // that window Firebase serves cached values instead of fetching from the network.
        val configSettings = remoteConfigSettings {
            applyFetchSettings()
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        // These defaults from the remote_config_defaults XML resource are what the getters return
        // for any key the remote template lacks, or when no fetch has succeeded.
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        // fetchAndActivate makes the fetched values visible to later getInstance() reads only on
        // success; the listener runs on completion whatever the outcome.
        remoteConfig
            .fetchAndActivate()
            .addOnCompleteListener { task ->
                onFetchAndActivateComplete(
                    onFetchAndActivate, task
                )
            }
    }

    /**
     * Both outcomes are handled the same way apart from the warning log: a failed fetch still
     * marks the config as fetched and runs the callback, leaving the defaults or previously
     * activated values in use.
     */
    private fun onFetchAndActivateComplete(
        onFetchAndActivate: () -> Unit,
        task: Task<Boolean>,
    ) {
        if (!task.isSuccessful) {
            Log.w("remoteConfig", "Remote config fetch NOT SUCCESSFUL")
        }
        Log.d("remoteConfig", "Remote config fetch complete")
        configFetched = true
        // The callback runs after configFetched is set, so any code it triggers sees
        // isConfigFetched() return true.
        onFetchAndActivate()
    }

    /**
     * determine if a single book from Store can be purchased
     */
    fun isSingleBookPurchaseAllowed(): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean("allow_single_book_purchase")
    }

    fun isMagicFingerEnabledOnReaderStart(): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean("magic_finger_enabled_on_reader_start")
    }

    fun isOnboardingBillingLockEnabled(): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean("onboarding_billing_lock_enabled")
    }

    /**
     * whether voiceovers are enabled
     */
    fun areVoiceoversEnabled(): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean("voiceovers_enabled")
    }

    fun isSpeechRecognitionEnabled(): Boolean {
        return FirebaseRemoteConfig.getInstance().getBoolean("enable_speech_recognition")
    }

    /**
     * Collects, in key order, those billing_purchase_1 to 3 values whose text contains "product".
     * Values are not trimmed here, unlike in getSubscriptionPurchaseIds. Missing keys come back as
     * empty strings and are skipped.
     */
    fun getProductPurchaseIds(): ArrayList<String> {
        val purchaseIds = arrayListOf<String>()
        FirebaseRemoteConfig.getInstance().apply {
            val purchase1 = getString("billing_purchase_1")
            val purchase2 = getString("billing_purchase_2")
            val purchase3 = getString("billing_purchase_3")

            if (purchase1.contains("product")) {
                purchaseIds.add(purchase1)
            }
            if (purchase2.contains("product")) {
                purchaseIds.add(purchase2)
            }
            if (purchase3.contains("product")) {
                purchaseIds.add(purchase3)
            }
        }

        return purchaseIds
    }

    /**
     * From the same three keys, selects the trimmed values containing "subscription" or "test".
     * For example, " premium_subscription " is added as "premium_subscription". A value containing
     * both "product" and "test" appears in both lists.
     */
    fun getSubscriptionPurchaseIds(): ArrayList<String> {
        val purchaseIds = arrayListOf<String>()
        FirebaseRemoteConfig.getInstance().apply {
            val purchase1 = getString("billing_purchase_1").trim()
            val purchase2 = getString("billing_purchase_2").trim()
            val purchase3 = getString("billing_purchase_3").trim()

            if (purchase1.contains("subscription") || purchase1.contains("test")) {
                purchaseIds.add(purchase1)
            }
            if (purchase2.contains("subscription") || purchase2.contains("test")) {
                purchaseIds.add(purchase2)
            }
            if (purchase3.contains("subscription") || purchase3.contains("test")) {
                purchaseIds.add(purchase3)
            }
        }

        return purchaseIds
    }

    @Keep
    data class SplashQuestion(
        @SerializedName("question_en")
        val questionEn: String,
        @SerializedName("question_sl")
        val questionSl: String,
        @SerializedName("question_es")
        val questionEs: String,
        @SerializedName("question_nl")
        val questionNl: String
    )

    /**
     * Element type of the splash_answers array; getSplashAnswer reads one field of it per language
     * tag.
     */
    @Keep
    data class SplashAnswers(
        @SerializedName("usp_en")
        val usp_en: String,
        @SerializedName("usp_sl")
        val usp_sl: String,
        @SerializedName("usp_es")
        val usp_es: String,
        @SerializedName("usp_nl")
        val usp_nl: String
    )

    /**
     * Gson can leave voices, pitch or playRate null when the JSON lacks them, despite the non-null
     * types, and the getters below rely on that.
     */
    @Keep
    data class AzureTTSSettings(
        @SerializedName("voices")
        val voices: AzureTTSVoices,
        @SerializedName("pitch")
        val pitch: AzureTTSPitch,
        @SerializedName("playRate")
        val playRate: AzureTTSPlayRate
    ) {
        /**
         * When voices is present, the when block always returns, and unknown tags fall back to the
         * English voice. The elvis branch runs only when voices is null and defers to
         * SpeechModule.azureVoiceFor.
         */
        fun getVoiceForLangTag(langTag: String): String {
            voices?.run {
                when (langTag) {
                    "en" -> return voiceEn
                    "es" -> return voiceEs
                    "sl" -> return voiceSl
                    "nl" -> return voiceNl
                    else -> return voiceEn
                }
            } ?: return SpeechModule.azureVoiceFor(langTag)
        }

        /**
         * Same selection as getVoiceForLangTag: with pitch present, tag fr returns pitchEn, and
         * with pitch missing, SpeechModule.pitchForLang decides.
         */
        fun getPitchForLangTag(langTag: String): Int {
            pitch?.run {
                when (langTag) {
                    "en" -> return pitchEn
                    "es" -> return pitchEs
                    "sl" -> return pitchSl
                    "nl" -> return pitchNl
                    else -> return pitchEn
                }
            } ?: return SpeechModule.pitchForLang(langTag)
        }

        /**
         * Same pattern for the play rate, falling back to SpeechModule.rateForLang when playRate
         * is absent.
         */
        fun getPlayRateForLangTag(langTag: String): Int {
            playRate?.run {
                when (langTag) {
                    "en" -> return playRateEn
                    "es" -> return playRateEs
                    "sl" -> return playRateSl
                    "nl" -> return playRateNl
                    else -> return playRateEn
                }
            } ?: return SpeechModule.rateForLang(langTag)
        }
    }

    /**
     * Voice names per language, keyed voiceEn, voiceSl, voiceEs and voiceNl in the JSON.
     */
    @Keep
    data class AzureTTSVoices(
        @SerializedName("voiceEn")
        val voiceEn: String,
        @SerializedName("voiceSl")
        val voiceSl: String,
        @SerializedName("voiceEs")
        val voiceEs: String,
        @SerializedName("voiceNl")
        val voiceNl: String
    )

    /**
     * Integer pitch per language, returned as-is by getPitchForLangTag.
     */
    @Keep
    data class AzureTTSPitch(
        @SerializedName("pitchEn")
        val pitchEn: Int,
        @SerializedName("pitchSl")
        val pitchSl: Int,
        @SerializedName("pitchEs")
        val pitchEs: Int,
        @SerializedName("pitchNl")
        val pitchNl: Int
    )

    /**
     * Integer play rate per language, returned as-is by getPlayRateForLangTag.
     */
    @Keep
    data class AzureTTSPlayRate(
        @SerializedName("playRateEn")
        val playRateEn: Int,
        @SerializedName("playRateSl")
        val playRateSl: Int,
        @SerializedName("playRateEs")
        val playRateEs: Int,
        @SerializedName("playRateNl")
        val playRateNl: Int
    )
}
