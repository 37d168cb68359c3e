/*
 * Maps book sources to stored integers and back.
 */
package types

/** Where a book on a child's shelf comes from; `index` is the value stored with the book. */
enum class BookType(val index: Int) {
    OCR(0),
    IMPORT(1),
    IMPORT_LOCAL(2),
    GENERATED(3);

    companion object {
        /**
         * An unknown index, e.g. 7, falls back to IMPORT.
         */
        fun getTypeForIndex(index: Int): BookType = entries.firstOrNull { it.index == index } ?: IMPORT
    }
}
