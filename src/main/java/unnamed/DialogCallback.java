package unnamed;

/**
 * Receives the button a MessageDialog was closed with, with the dialog's tag and its message.
 */
public interface DialogCallback {

    /**
     * The tag tells dialogs apart when several of them share one callback.
     */
    void onPositiveClick(String tag, String message);

    void onNegativeClick(String tag, String message);
}
