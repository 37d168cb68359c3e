package si.alvovel.kobi.kobi.data_objects.online_library

import androidx.annotation.Keep
import app.firestore.OnlineLibrary2
import com.google.firebase.Timestamp
import com.google.gson.annotations.SerializedName

/**
 * Data class for a generated book and the prompt it was generated from.
 */

@Keep
data class OnlineLibraryGeneratedBookModel(
    @SerializedName("title") var title: String = "",
    @SerializedName("language") var language: String = "",
    @SerializedName("author") var author: String = "",
    @SerializedName("credits") var credits: String = "",
    @SerializedName("license") var license: String = "CC BY-NC-SA 4.0",
    @SerializedName("classification") var classification: Int = OnlineLibrary2.Category.STORIES.code,
    @SerializedName("publishYear") var publishYear: String = "",
    @SerializedName("publisher") var publisher: String = "Bookmill\u2122",
    @SerializedName("wordCount") var wordCount: Int = 0,
    @SerializedName("coverSmallName") var coverSmallName: String = "",
    @SerializedName("coverLargeName") var coverLargeName: String = "",
    @SerializedName("level") var level: Int = 0,
    @SerializedName("published") var published: Boolean = false,
    @SerializedName("dateCreated") var dateCreated: Timestamp = Timestamp.now(),
    @SerializedName("sampleText") var sampleText: String = "",
    @SerializedName("rating") var rating: String = "",
    @SerializedName("bookText") var bookText: String = "",
    @SerializedName("generationPrompt") var generationPrompt: String = "",
    @SerializedName("authorDocumentId") var authorDocumentId: String = "",
)
