// Stands in for Firestore's FieldValue: the increment sentinel used in writes.
package com.google.firebase.firestore;

public final class FieldValue {
    private final long by;

    private FieldValue(long by) {
        this.by = by;
    }

    /**
     * Only a whole-number step here; Firestore also has increment(double).
     */
    public static FieldValue increment(long by) {
        return new FieldValue(by);
    }

    // A missing or non-numeric field becomes the operand, as in Firestore.
    Object applyTo(Object current) {
        if (current instanceof Long) return (Long) current + by;
        if (current instanceof Double) return (Double) current + by;
        return by;
    }
}
