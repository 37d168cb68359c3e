/*
 * Holds the partial data of one book inside a collection, with every attribute stored as a String,
 * including numeric and flag-like ones. equals checks the eleven fields in declaration order with
 * a null-safe comparison and stops at the first difference. hashCode builds a base-31 sum over the
 * same fields, so equal objects always hash alike. toString prints each field by name.
 */
package si.alvovel.kobi.kobi.data_objects.online_library;

import kotlin.jvm.internal.Intrinsics;

/**
 * The attributes of this data class directly map to attributes received from backend
 * endpoint.
 * This is a model for books inside single collection. Here we only receive partial data for
 * each book.
 */
public final class DrupalCollectionBookModel {
    /**
     * No initializers, so an unfilled instance has every field null; equals, hashCode and toString
     * all accept that.
     */
    private String nid;
    private String title;
    private String field_author;
    private String field_description;
    /**
     * Kept as text, so 10 and 010 are different values for equals and hashCode even though they
     * read as the same number.
     */
    private String field_amount_of_words;
    private String field_classification;
    private String field_level;
    private String field_suggested_book;
    private String flagged;
    private String field_book_text;
    /**
     * Text rather than boolean, so it matches only on exact string equality, including letter
     * case.
     */
    private String field_free;

    @Override
    public boolean equals(Object other) {
        // The class is final, so instanceof admits only this exact type, and a null argument
        // returns false.
        if(other instanceof DrupalCollectionBookModel) {
            // Intrinsics.areEqual returns true for two nulls and otherwise delegates to
            // String.equals.
            if(!Intrinsics.areEqual(this.nid, ((DrupalCollectionBookModel)other).nid)) {
                return false;
            } else if(!Intrinsics.areEqual(this.title, ((DrupalCollectionBookModel)other).title)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_author, ((DrupalCollectionBookModel)other).field_author)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_description, ((DrupalCollectionBookModel)other).field_description)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_amount_of_words, ((DrupalCollectionBookModel)other).field_amount_of_words)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_classification, ((DrupalCollectionBookModel)other).field_classification)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_level, ((DrupalCollectionBookModel)other).field_level)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_suggested_book, ((DrupalCollectionBookModel)other).field_suggested_book)) {
                return false;
            } else if(!Intrinsics.areEqual(this.flagged, ((DrupalCollectionBookModel)other).flagged)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_book_text, ((DrupalCollectionBookModel)other).field_book_text)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_free, ((DrupalCollectionBookModel)other).field_free)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Each field is checked for null, so a missing attribute in the received data counts as 0,
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        // Example: with only nid set to 1, the result starts at the hash of the string 1, which is
        // 49. Each later null field multiplies by 31 and adds 0, giving 49 * 31^10 wrapped into
        // int range.
        int result = this.nid != null ? this.nid.hashCode() : 0;
        result = result * 31 + (this.title != null ? this.title.hashCode() : 0);
        result = result * 31 + (this.field_author != null ? this.field_author.hashCode() : 0);
        result = result * 31 + (this.field_description != null ? this.field_description.hashCode() : 0);
        result = result * 31 + (this.field_amount_of_words != null ? this.field_amount_of_words.hashCode() : 0);
        result = result * 31 + (this.field_classification != null ? this.field_classification.hashCode() : 0);
        result = result * 31 + (this.field_level != null ? this.field_level.hashCode() : 0);
        result = result * 31 + (this.field_suggested_book != null ? this.field_suggested_book.hashCode() : 0);
        result = result * 31 + (this.flagged != null ? this.flagged.hashCode() : 0);
        result = result * 31 + (this.field_book_text != null ? this.field_book_text.hashCode() : 0);
        result = result * 31 + (this.field_free != null ? this.field_free.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Null fields print as the word null.
        return "DrupalCollectionBookModel(nid=" + this.nid + ", title=" + this.title + ", field_author=" + this.field_author + ", field_description=" + this.field_description + ", field_amount_of_words=" + this.field_amount_of_words + ", field_classification=" + this.field_classification + ", field_level=" + this.field_level + ", field_suggested_book=" + this.field_suggested_book + ", flagged=" + this.flagged + ", field_book_text=" + this.field_book_text + ", field_free=" + this.field_free + ")";
    }
}
