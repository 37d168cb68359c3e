package types

/** Where a book on a child's shelf comes from; `index` is the value stored with the book. */
enum class BookType(val index: Int) {
    IMPORT(0),
    IMPORT_LOCAL(1),
    OCR(2),
    GENERATED(3);

    companion object {
        fun getTypeForIndex(index: Int): BookType = entries.firstOrNull { it.index == index } ?: IMPORT
    }
}
