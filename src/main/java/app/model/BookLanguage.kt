/*
 * The codes are stored, so changing an existing value would misread saved rules.
 */
package app.model

/** Language of a book's text; `code` is the value the highlight rules store. */
enum class BookLanguage(val code: Int) {
    GENERIC(0),
    ENGLISH(1),
    SLOVENE(2),
    DUTCH(3),
    SPANISH(4),
    PORTUGUESE(5)
}
