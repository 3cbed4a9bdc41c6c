package unnamed;

import android.content.Context;

/**
 * Tells the user a product can no longer be ordered; shows at once.
 */
public class NotAvailableDialog extends MessageDialog {

    public NotAvailableDialog(Context context, String message) {
        // The empty negative label gives a single OK button. The null callback means pressing it
        // only closes the dialog.
        super(context, "", message, "OK", "", "", null);
    }
}
