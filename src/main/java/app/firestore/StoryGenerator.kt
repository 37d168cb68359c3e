/*
 * Turns a set of selected story decorators into a text prompt, sends it to a Firebase callable
 * function, and parses the chat-style reply into a titled story. initialize must run first: it
 * loads decorators from FirestoreRepository and prompt templates from RemoteConfigService into
 * this object's shared state, which filterDecoratorsByLanguage, isLanguageEnabled and buildPrompt
 * then read. generateStory builds the prompt, records the start time and calls the function. A
 * successful task goes through onFunctionResult to parseResponse, which splits the bracketed title
 * from the body and hands a GeneratedStory to onSuccess. Failures and unreadable replies reach
 * onError with a fixed message, and estimateCost is a separate helper that prices token counts per
 * model.
 */
package app.firestore

import android.content.Context
import android.util.Log
import app.ui.AppUtils
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.functions.HttpsCallableResult
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.util.Collections
import java.util.Locale
import si.alvovel.kobi.kobi.R
import si.alvovel.kobi.kobi.data_objects.open_ai.OpenAiResponseModel_Chat
import si.alvovel.kobi.kobi.data_objects.open_ai.StoryCreatorConfigModel
import si.alvovel.kobi.kobi.data_objects.open_ai.StoryCreatorConfigPromptsModel
import si.alvovel.kobi.kobi.data_objects.open_ai.StoryDecoratorModel
import si.alvovel.kobi.kobi.utils.misc.RemoteConfigService

object StoryGenerator {

    /**
     * Built only by parseResponse, where promptTokens and completionTokens are always 0, text has
     * its newlines replaced by "<br />", and generationTime is milliseconds since the last
     * generateStory call.
     */
    data class GeneratedStory(
        val title: String,
        val text: String,
        val promptTokens: Int,
        val completionTokens: Int,
        val model: String,
        val prompt: String,
        val langTag: String,
        val generationTime: Long,
    )

    enum class RequestMode {
        NORMAL,
        STREAM,
        CHAT
    }

    private val defaultMode = RequestMode.CHAT
    private var promptsConfig: StoryCreatorConfigPromptsModel? = null
    private var decorators = ArrayList<StoryDecoratorModel>()
    private var initialized = false
    private var requestStartTime: Long = 0L

    /**
     * Subclassing TypeToken keeps the generic type at runtime so Gson can read the reply into
     * OpenAiResponseModel_Chat.
     */
    private class ResponseType : TypeToken<OpenAiResponseModel_Chat>()

    /**
     * Uses the configured prompt for the language, or the fixed English instruction when the
     * config is not loaded or has no prompt for it, then appends the element list, which starts
     * with a space.
     */
    private fun buildPrompt(
        context: Context, storyElements: ArrayList<StoryDecoratorModel>,
        langTag: String
    ) = "${promptsConfig?.getPromptByLanguage(langTag) ?: "Write a children's story in 10 sentences with Flesch-Kincaid Grade Level 3. Write a captivating title, put it in square brackets. The story should be about:"}${buildStoryElementsText(context, storyElements, langTag)}"

    private fun buildStoryElementsText(
        context: Context, storyElements: ArrayList<StoryDecoratorModel>,
        langTag: String
    ): String {
        // Works on a copy, so the caller's selection keeps its order.
        val elements = storyElements.toMutableList()
        // move scene elements to the end
        elements.forEachIndexed { index, s ->
            if (s.category == "scene") {
                // Each scene element in turn is exchanged with the last slot; any exception from
                // the swap is swallowed and the loop goes on.
                try {
                    Collections.swap(
                        elements,
                        index,
                        elements.lastIndex)
                } catch (e: Exception) {
                }
            }
        }
        // move character elements to the front
        elements.forEachIndexed { index, s ->
            if (s.category == "character") {
                // Each character element in turn is exchanged with the first slot, after the scene
                // pass has run.
                try {
                    Collections.swap(elements, index, 0)
                } catch (e: Exception) {
                }
            }
        }
        // For prompts a, b, c this yields " a, b, <attention> c.", with the localized attention
        // text placed before the last element.
        var result = " "
        elements.forEachIndexed { index, decoratorModel ->
            val elementPrompt = decoratorModel.getStoryElementTranslationFor(langTag)?.prompt
            result += when (index) {
                // With a single element index 0 matches this branch first, giving " , <attention>
                // a.".
                elements.size - 1 -> ", ${
                    AppUtils.getLocalizedResources(
                        context,
                        Locale(langTag)
                    ).getString(R.string.openai_prompt_language_attention_text)
                } $elementPrompt."

                elements.size - 2 -> "$elementPrompt"
                else -> "$elementPrompt, "
            }
        }
        return result
    }

    private fun parseResponse(
        context: Context,
        response: String,
        promptConfig: StoryCreatorConfigModel,
        storyElements: ArrayList<StoryDecoratorModel>,
        langTag: String
    ): GeneratedStory? {
        val openAiResponseType = ResponseType().type
        val responseBody: OpenAiResponseModel_Chat = Gson().fromJson(response, openAiResponseType)
        val responseResult: String? = responseBody.choices.firstOrNull()?.message?.content
        if (responseResult != null) {
            // Order matters: "end.\n" keeps its dot because '.' is trimmed before '\n', giving
            // "end.".
            val responseTrimmed = responseResult.trimEnd('.').trimEnd('\n')
            Log.d("mydebug", "Response result:\n$responseTrimmed")
            // the title is the text inside square brackets
            val titleRegex = Regex(pattern = """(?<=\[)(.*?)(?=\])""")
            val titleMatch = titleRegex.find(responseTrimmed)
            var storyText = responseTrimmed
            val title: String
            // Empty brackets "[]" give an empty match whose last + 1 equals first, so the title
            // stays empty and the whole text is kept.
            if (titleMatch != null && titleMatch.range.first < titleMatch.range.last + 1) {
                title = responseTrimmed.substring(
                    startIndex = titleMatch.range.first,
                    endIndex = titleMatch.range.last + 1
                )
                // For "[Fox]\nOnce…" the match "Fox" starts at 1, so the body starts at 1 + 3 + 1
                // = 5, just past "]"; text before "[" is dropped.
                val storyTextIndex = titleMatch.range.first + titleMatch.value.length + 1
                storyText =
                    responseTrimmed.substring(startIndex = storyTextIndex).trimEnd('\n')
            } else {
                title = ""
            }
            // The prompt is rebuilt from the same inputs rather than passed in, and the time reads
            // the shared requestStartTime.
            return GeneratedStory(
                title,
                storyText.replace("\n", "<br />"),
                0,
                0,
                promptConfig.openAiModel,
                buildPrompt(context, storyElements, langTag),
                langTag,
                System.currentTimeMillis() - requestStartTime
            )
        }
        return null
    }

    private fun onFunctionResult(
        context: Context,
        promptsConfig: StoryCreatorConfigModel,
        storyElements: ArrayList<StoryDecoratorModel>,
        alternativeLanguage: String,
        onSuccess: (story: GeneratedStory) -> Unit,
        onError: (message: String) -> Unit,
        task: Task<*>
    ) {
        try {
            val gson = Gson()
            // This cast throws if the task holds another type. The catch below turns that into
            // onError.
            val callableResult = task.result as HttpsCallableResult
            // The callable data comes back as plain maps and lists; round-tripping it through JSON
            // gives a string that parseResponse can read with Gson.
            val result = JsonParser.parseString(gson.toJson(callableResult.data))
            Log.d("mydebug", "Response result:\n$result")
            val story = parseResponse(
                context,
                result.toString(),
                promptsConfig,
                storyElements,
                alternativeLanguage
            )
            if (story != null) onSuccess(
                story
            ) else onError(
                "Error generating story"
            )
        } catch (e: Exception) {
            // Parse errors, cast errors and missing content all end in the same message.
            onError("Error generating story")
        }
    }

    private fun onFunctionFailure(onError: (message: String) -> Unit, e: Exception) {
        onError("Error generating story")
        Log.d("mydebug", "Response result:\n${e.message}")
    }

    fun estimateCost(tokens: Int, model: String): String {
        val cost: Double = when (model) {
            "text-davinci-003" -> tokens / 1000.0 * 0.02
            "text-curie-001" -> tokens / 1000.0 * 0.002
            "text-babbage-001" -> tokens / 1000.0 * 0.0005
            "text-ada-001" -> tokens / 1000.0 * 0.0004
            else -> 0.0
        }
        // Going through the Double's string and toPlainString avoids scientific notation: 500
        // tokens on "text-davinci-003" give 0.01 and "0.01$", and an unknown model gives "0.0$".
        return BigDecimal(cost.toString()).toPlainString() + "$"
    }

    /**
     * Returns a new list of decorators that are enabled and have an enabled translation for the
     * language; it is empty until initialize has loaded decorators.
     */
    fun filterDecoratorsByLanguage(langTag: String): ArrayList<StoryDecoratorModel> {
        val filteredDecorators = ArrayList<StoryDecoratorModel>()
        for (decoratorModel: StoryDecoratorModel in decorators) {
            if (decoratorModel.enabled && decoratorModel.containsEnabledTranslationFor(
                    langTag
                )
            ) {
                filteredDecorators.add(decoratorModel)
            }
        }
        return filteredDecorators
    }

    fun initialize(context: Context, initSuccess: () -> Unit) {
        // On repeat calls the callback runs at once on the caller's thread.
        if (initialized) {
            initSuccess()
            return
        }
        // The work and the callback both run on the IO dispatcher, so initSuccess is not on the
        // main thread here.
        MainScope().launch(Dispatchers.IO) {
            listOf(
                async {
                    decorators =
                        FirestoreRepository.loadStoryDecorators()
                },
            ).awaitAll()
            promptsConfig = RemoteConfigService.getBookCreatorConfigPrompts()
            // initialized is set only when decorators were loaded, so an empty load makes the next
            // call retry, while initSuccess still runs in both cases.
            if (decorators.size > 0) {
                preloadImages(context)
                initialized = true
            }
            initSuccess()
        }
    }

    fun isLanguageEnabled(language: String): Boolean {
        // Returns false until initialize has loaded the prompts config.
        return promptsConfig?.isEnabledForLanguage(language) ?: false
    }

    /**
     * Asks CoverCache for each decorator image with an empty callback; the loads are not awaited.
     */
    private fun preloadImages(context: Context) {
        for (model: StoryDecoratorModel in decorators) {
            // preload cover images
            CoverCache.instance.loadCover(context, model.image) {

            }
        }
    }

    fun generateStory(
        context: Context,
        properties: StoryCreatorConfigModel,
        selectedDecorators: ArrayList<StoryDecoratorModel>,
        generationLanguage: String,
        onSuccess: (story: GeneratedStory) -> Unit,
        onError: (message: String) -> Unit
    ) {
        val prompt = buildPrompt(context, selectedDecorators, generationLanguage)
        Log.d("networking", "OpenAI Request Sent!")
        // Stored in the shared field that parseResponse reads to compute generationTime, so a
        // later call replaces it.
        requestStartTime = System.currentTimeMillis()
        // Each double quote in the prompt is sent as backslash and quote.
        val data = hashMapOf(
            "prompt" to prompt.replace(
                "\"",
                "\\\""
            ),
        )

        // Calls the "shakerOpenAiGenerate" function and passes along the caller's properties,
        // selection and language so that the result can be parsed against them.
        FirebaseFunctions.getInstance("us-central1")
            .getHttpsCallable("shakerOpenAiGenerate")
            .call(data)
            .addOnCompleteListener { task ->
                // A failed call is reported by the failure listener alone.
                if (task.isSuccessful) onFunctionResult(
                    context,
                    properties,
                    selectedDecorators,
                    generationLanguage,
                    onSuccess,
                    onError,
                    task
                )
            }
            .addOnFailureListener {
                onFunctionFailure(onError, it)
            }
    }
}
