/*
 * Builds a dialog without a title in code: a progress spinner with a caption beside it, and
 * setLoadingText sets the caption.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The spinning wait dialog shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private final TextView loadingText;

    public LoadingDialog(Context context) {
        super(context);
        // This must run before setContentView, because the platform refuses window features once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        // Padding values are raw pixels, so the spacing looks smaller on denser screens.
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        loadingText = new TextView(context);
        loadingText.setPadding(30, 0, 0, 0);
        layout.addView(loadingText);
        setContentView(layout);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }
}
