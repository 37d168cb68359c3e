/*
 * Holds one collection record from the backend, with equals, hashCode and toString covering all
 * ten fields in declaration order. equals uses a null-safe comparison for the String fields and
 * direct comparison for the int and boolean fields, returning false at the first mismatch.
 * hashCode combines the fields in the same order with base 31 but calls hashCode directly on each
 * String field, so it requires every one of them to be non-null.
 */
package si.alvovel.kobi.kobi.data_objects.online_library;

import kotlin.jvm.internal.Intrinsics;

/**
 * The attributes of this data class directly map to attributes received from backend
 * endpoint.
 */
public final class DrupalCollectionModel {
    private String nid;
    private String title;
    private String field_description;
    /**
     * An int, so equals compares it by value and Integer.hashCode adds the value itself to the
     * hash.
     */
    private int field_books;
    private String field_badge;
    private String created;
    private String field_media_image;
    private int field_level;
    private boolean field_free;
    private boolean field_published;

    @Override
    public boolean equals(Object other) {
        // The class is final, so instanceof matches only this exact type; a null argument returns
        // false.
        if(other instanceof DrupalCollectionModel) {
            if(!Intrinsics.areEqual(this.nid, ((DrupalCollectionModel)other).nid)) {
                return false;
            } else if(!Intrinsics.areEqual(this.title, ((DrupalCollectionModel)other).title)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_description, ((DrupalCollectionModel)other).field_description)) {
                return false;
            } else if(this.field_books != ((DrupalCollectionModel)other).field_books) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_badge, ((DrupalCollectionModel)other).field_badge)) {
                return false;
            } else if(!Intrinsics.areEqual(this.created, ((DrupalCollectionModel)other).created)) {
                return false;
            } else if(!Intrinsics.areEqual(this.field_media_image, ((DrupalCollectionModel)other).field_media_image)) {
                return false;
            } else if(this.field_level != ((DrupalCollectionModel)other).field_level) {
                return false;
            } else if(this.field_free != ((DrupalCollectionModel)other).field_free) {
                return false;
            } else if(this.field_published != ((DrupalCollectionModel)other).field_published) {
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
        // A null nid, or later a null title, description, badge, created or media image, throws
        // NullPointerException here even though equals would accept it.
        int result = this.nid.hashCode();
        result = result * 31 + this.title.hashCode();
        result = result * 31 + this.field_description.hashCode();
        result = result * 31 + Integer.hashCode(this.field_books);
        result = result * 31 + this.field_badge.hashCode();
        result = result * 31 + this.created.hashCode();
        result = result * 31 + this.field_media_image.hashCode();
        result = result * 31 + Integer.hashCode(this.field_level);
        // Booleans contribute 1 or 0, e.g. a running result of 5 with field_free true gives 5 * 31
        // + 1 = 156.
        result = result * 31 + (this.field_free? 1 : 0);
        result = result * 31 + (this.field_published? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Built by plain concatenation, so null fields appear as null, ints in decimal and
        // booleans as true or false.
        return "DrupalCollectionModel(nid="
                + this.nid
                + ", title="
                + this.title
                + ", field_description="
                + this.field_description
                + ", field_books="
                + this.field_books
                + ", field_badge="
                + this.field_badge
                + ", created="
                + this.created
                + ", field_media_image="
                + this.field_media_image
                + ", field_level="
                + this.field_level
                + ", field_free="
                + this.field_free
                + ", field_published="
                + this.field_published
                + ")";
    }
}
