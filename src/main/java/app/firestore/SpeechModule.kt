/*
 * Wraps one process-wide TextToSpeech engine that speaks single tapped words and reports through a
 * SpeechCallback. init must run first: it replaces any earlier engine and picks the locale, and
 * ready turns true only once the engine has started and accepted the language. Completion and
 * errors arrive through the progress listener set in init, so they reach the callback given to
 * init, not the one passed to speak.
 */
package app.firestore

import android.content.Context
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import app.ui.LocaleHelper
import java.util.Locale

/** The text-to-speech engine that spoke a word. */
enum class TtsEngine { GOOGLE }

/** Reports from the speech module to the reader. */
interface SpeechCallback {
    fun onSpeechEnded(engineUsed: TtsEngine, message: String)
    fun onSpeechServiceReady()
    /** errorCode is a TextToSpeech error or language result, e.g. LANG_NOT_SUPPORTED (-2). */
    fun onSpeechServiceInitFailed(errorCode: Int)
    fun onTtsUnavailable()
}

/**
 * Tap-to-speak on Android's TextToSpeech, in the book's language (the app language when the book
 * has none), and the word recognizer of the read-aloud check.
 */
object SpeechModule {

    /**
     * One recognizer for the whole process; ReaderInitializer clears its words between books.
     */
    val recognizer = SpeechRecognition()

    private var tts: TextToSpeech? = null
    private var ready = false
    private var locale: Locale = Locale.ENGLISH

    fun init(context: Context, callback: SpeechCallback, bookLocale: Locale?) {
        // An engine from an earlier init is shut down and ready cleared, so speak refuses words
        // until the new engine's listener has reported.
        tts?.shutdown()
        ready = false
        locale = bookLocale ?: Locale(LocaleHelper.getLanguage(context))
        var engine: TextToSpeech? = null
        // The init listener reaches the engine through this variable because the instance exists
        // only once the constructor returns; the application context keeps the engine from holding
        // an activity.
        engine = TextToSpeech(context.applicationContext) { status ->
            if (status != TextToSpeech.SUCCESS) {
                callback.onSpeechServiceInitFailed(status)
                return@TextToSpeech
            }
            val result = engine?.setLanguage(locale) ?: TextToSpeech.ERROR
            // LANG_MISSING_DATA (-1) and LANG_NOT_SUPPORTED (-2) mean the voice can't be used; any
            // other result, such as LANG_AVAILABLE (0) or LANG_COUNTRY_AVAILABLE (1), counts as
            // ready.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                callback.onSpeechServiceInitFailed(result)
            } else {
                ready = true
                callback.onSpeechServiceReady()
            }
        }
        engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String) {}
            override fun onDone(utteranceId: String) {
                callback.onSpeechEnded(TtsEngine.GOOGLE, utteranceId)
            }
            @Deprecated("Deprecated in Java")
            override fun onError(utteranceId: String) {
                callback.onTtsUnavailable()
            }
        })
        tts = engine
    }

    /**
     * Unlike init, this reports nothing to a callback and leaves ready as it was.
     */
    fun setLocale(newLocale: Locale) {
        locale = newLocale
        tts?.setLanguage(newLocale)
    }

    fun setSpeechRate(rate: Float) {
        tts?.setSpeechRate(rate)
    }

    /** Speaks the word; the word itself is the utterance id that onSpeechEnded reports. */
    fun speak(word: String, callback: SpeechCallback) {
        val engine = tts
        if (engine == null || !ready) {
            callback.onTtsUnavailable()
            return
        }
        // QUEUE_FLUSH drops a word still being spoken, so a new tap cuts off the last one.
        engine.speak(word, TextToSpeech.QUEUE_FLUSH, Bundle(), word)
    }

    /** True when the language has voices, all of which need a network connection. */
    fun requiresOnlineVoice(bookLocale: Locale?): Boolean {
        val language = (bookLocale ?: locale).language
        // Voices are matched on language alone, so sl-SI voices count for sl; with no engine or no
        // voice list the answer is false. Two Slovene voices that both need the network give true,
        // but one offline voice among them gives false.
        val voices = tts?.voices?.filter { it.locale.language == language } ?: return false
        return voices.isNotEmpty() && voices.all { it.isNetworkConnectionRequired }
    }

    /** Fallback cloud voices, pitch and rate for when Remote Config has no TTS settings. */
    fun azureVoiceFor(langTag: String): String = when (langTag) {
        "sl" -> "sl-SI-PetraNeural"
        "es" -> "es-ES-ElviraNeural"
        "nl" -> "nl-NL-FennaNeural"
        else -> "en-US-AnaNeural"
    }

    fun pitchForLang(langTag: String): Int = 0

    fun rateForLang(langTag: String): Int = 0
}
