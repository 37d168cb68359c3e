/*
 * Callback for a cancelled dialog, identified by the integer key.
 */
package base;

/** Told that a dialog was cancelled; the key tells dialogs apart. */
public interface DialogCancelListener {
    void onCancelled(int key);
}
