package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * An alert with a title, a message and one or two buttons, shown as soon as it is made. The
 * callback, or else the Context, is told which button closed it, with the tag and the message.
 */
public class MessageDialog {

    public MessageDialog(Context context, String title, String message, String positive, String negative, String tag) {
        // A Context that implements DialogCallback hears the buttons itself; any other Context
        // gets no callback.
        this(context, title, message, positive, negative, tag, context instanceof DialogCallback ? (DialogCallback) context : null);
    }

    public MessageDialog(Context context, String title, final String message, String positive, String negative,
                         final String tag, final DialogCallback callback) {
        // Not cancelable, so back and outside touches do nothing; only a button can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onPositiveClick(tag, message);
                        }
                    }
                });
        // A null or empty negative label gives a one-button alert.
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) {
                        callback.onNegativeClick(tag, message);
                    }
                }
            });
        }
        // The AlertDialog is not kept, so nothing outside this constructor can dismiss it.
        builder.show();
    }
}
