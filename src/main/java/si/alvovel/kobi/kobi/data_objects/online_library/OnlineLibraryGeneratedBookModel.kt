package si.alvovel.kobi.kobi.data_objects.online_library

import androidx.annotation.Keep
import repository.BookRepository
import com.google.firebase.Timestamp
import w3.c_2

/**
 * Data class for a generated book and the prompt it was generated from.
 */

@Keep
data class OnlineLibraryGeneratedBookModel(
    @c_2("title") var title: String = "",
    @c_2("language") var language: String = "",
    @c_2("author") var author: String = "",
    @c_2("credits") var credits: String = "",
    @c_2("license") var license: String = "CC BY-NC-SA 4.0",
    @c_2("classification") var classification: Int = BookRepository.Category.STORIES.code,
    @c_2("publishYear") var publishYear: String = "",
    @c_2("publisher") var publisher: String = "Bookmill\u2122",
    @c_2("wordCount") var wordCount: Int = 0,
    @c_2("coverSmallName") var coverSmallName: String = "",
    @c_2("coverLargeName") var coverLargeName: String = "",
    @c_2("level") var level: Int = 0,
    @c_2("published") var published: Boolean = false,
    @c_2("dateCreated") var dateCreated: Timestamp = Timestamp.now(),
    @c_2("sampleText") var sampleText: String = "",
    @c_2("rating") var rating: String = "",
    @c_2("bookText") var bookText: String = "",
    @c_2("generationPrompt") var generationPrompt: String = "",
    @c_2("authorDocumentId") var authorDocumentId: String = "",
)
