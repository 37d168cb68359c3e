/*
 * Callback with one method per closing button, both keyed by integer.
 */
package base;

/** Receives the button a simple action dialog was closed with; the key tells dialogs apart. */
public interface DialogListener {
    void onDialogConfirmed(int key);

    void onDialogCancelled(int key);
}
