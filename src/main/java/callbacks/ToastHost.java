package callbacks;

/**
 * Marks a screen that shows TopToast messages over its own footer layout.
 */
public interface ToastHost {
}
