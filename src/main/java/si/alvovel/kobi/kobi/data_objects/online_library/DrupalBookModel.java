/*
 * Holds one book record as received from the backend, with equals, hashCode and toString covering
 * all eighteen fields in declaration order. equals compares String fields with a null-safe check
 * and int and boolean fields directly, stopping at the first difference. hashCode folds every
 * field into a base-31 sum but calls hashCode on each String field directly, so it needs them all
 * non-null while equals accepts nulls.
 */
package si.alvovel.kobi.kobi.data_objects.online_library;

import kotlin.jvm.internal.Intrinsics;

/**
 * The attributes of this data class directly map to attributes received from backend
 * endpoint.
 */
public final class DrupalBookModel {
    /**
     * No field has an initializer, so a freshly constructed instance holds nulls, zeros and false
     * until something fills it.
     */
    private String nid;
    private String title;
    private String field_author;
    private String field_description;
    private String field_book_text;
    /**
     * Held as an int, unlike the text fields, so equals compares it by value and Integer.hashCode
     * adds the value itself to the hash.
     */
    private int field_amount_of_words;
    private String field_classification;
    private String field_credits;
    private boolean field_initial_book;
    private int field_level;
    private String field_license;
    private String field_publisher;
    private String field_publish_year;
    private boolean field_suggested_book;
    private String langcode_1;
    private boolean field_free;
    private boolean field_published;
    private String created;

    @Override
    public boolean equals(Object other) {
        // The class is final, so instanceof admits only this exact type and keeps equals
        // symmetric; a null argument fails instanceof and returns false.
        if(other instanceof DrupalBookModel) {
            // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so two
            // records missing the same attribute still match on it.
            if(!Intrinsics.areEqual(this.nid, ((DrupalBookModel)other).nid)) {
                return false;
            } else if(!Intrinsics.areEqual(this.title, ((DrupalBookModel)other).title)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_author, ((DrupalBookModel)other).field_author)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_description, ((DrupalBookModel)other).field_description)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_book_text, ((DrupalBookModel)other).field_book_text)) {
                return false;
            } else if(this.field_amount_of_words != ((DrupalBookModel)other).field_amount_of_words) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_classification, ((DrupalBookModel)other).field_classification)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_credits, ((DrupalBookModel)other).field_credits)) {
                return false;
            } else if(this.field_initial_book != ((DrupalBookModel)other).field_initial_book) {
                return false;
            } else if(this.field_level != ((DrupalBookModel)other).field_level) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_license, ((DrupalBookModel)other).field_license)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_publisher, ((DrupalBookModel)other).field_publisher)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_publish_year, ((DrupalBookModel)other).field_publish_year)) {
                return false;
            } else if(this.field_suggested_book != ((DrupalBookModel)other).field_suggested_book) {
                return false;
            } else if(!Intrinsics.areEqual(this.langcode_1, ((DrupalBookModel)other).langcode_1)) {
                return false;
            } else if(this.field_free != ((DrupalBookModel)other).field_free) {
                return false;
            } else if(this.field_published != ((DrupalBookModel)other).field_published) {
                return false;
            } else if(!Intrinsics.areEqual(this.created, ((DrupalBookModel)other).created)) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Throws NullPointerException if nid or any other String field is null, so an instance
        // must be fully populated before it is hashed, e.g. added to a HashSet or used as a
        // HashMap key.
        int result = this.nid.hashCode();
        // Each step multiplies the running result by 31 and adds the next field; int overflow
        // simply wraps around.
        result = result * 31 + this.title.hashCode();
        result = result * 31 + this.field_author.hashCode();
        result = result * 31 + this.field_description.hashCode();
        result = result * 31 + this.field_book_text.hashCode();
        // Integer.hashCode returns the value itself, e.g. 250 words adds 250.
        result = result * 31 + Integer.hashCode(this.field_amount_of_words);
        result = result * 31 + this.field_classification.hashCode();
        result = result * 31 + this.field_credits.hashCode();
        // Booleans add 1 or 0, e.g. a running result of 10 with field_initial_book true becomes 10
        // * 31 + 1 = 311.
        result = result * 31 + (this.field_initial_book? 1 : 0);
        result = result * 31 + Integer.hashCode(this.field_level);
        result = result * 31 + this.field_license.hashCode();
        result = result * 31 + this.field_publisher.hashCode();
        result = result * 31 + this.field_publish_year.hashCode();
        result = result * 31 + (this.field_suggested_book? 1 : 0);
        result = result * 31 + this.langcode_1.hashCode();
        result = result * 31 + (this.field_free? 1 : 0);
        result = result * 31 + (this.field_published? 1 : 0);
        result = result * 31 + this.created.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Lists every field by name in declaration order; a null String prints as null here
        // instead of failing as it does in hashCode.
        return "DrupalBookModel(nid=" + this.nid + ", title=" + this.title + ", field_author=" + this.field_author + ", field_description=" + this.field_description + ", field_book_text=" + this.field_book_text + ", field_amount_of_words=" + this.field_amount_of_words + ", field_classification=" + this.field_classification + ", field_credits=" + this.field_credits + ", field_initial_book=" + this.field_initial_book + ", field_level=" + this.field_level + ", field_license=" + this.field_license + ", field_publisher=" + this.field_publisher + ", field_publish_year=" + this.field_publish_year + ", field_suggested_book=" + this.field_suggested_book + ", langcode_1=" + this.langcode_1 + ", field_free=" + this.field_free + ", field_published=" + this.field_published + ", created=" + this.created + ")";
    }
}
