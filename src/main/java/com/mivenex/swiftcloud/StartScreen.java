package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Window;
import android.widget.EditText;

import com.mivenex.profast.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiResponseListener;
import unnamed.BasketResponse;
import unnamed.LoadingDialog;
import unnamed.MessageDialog;
import unnamed.ServiceTask;

/**
 * A screen of the start area: a header (relHeader) in the theme colour, one request at a time
 * behind the loading dialog, and the service's answer shown in a dialog.
 */
public abstract class StartScreen extends Activity implements ApiResponseListener {

    /**
     * Created in setScreen. send, onSuccess and onError use it, so setScreen must run first.
     */
    protected LoadingDialog progressDialog;

    /** Shows the layout without a title bar and colours its header. */
    protected void setScreen(int layout) {
        // Must come before setContentView, which is why both calls live here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        // Every layout passed here needs a view with the id relHeader.
        findViewById(R.id.relHeader).setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
        progressDialog = new LoadingDialog(this);
    }

    /** The text of the EditText with this id. */
    protected String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /** Whether the EditText with this id holds text; an empty one shows the error instead. */
    protected boolean filled(int id, String error) {
        EditText field = (EditText) findViewById(id);
        // Only an empty field fails; a field of spaces counts as filled.
        if (TextUtils.isEmpty(field.getText())) {
            field.setError(error);
            return false;
        }
        return true;
    }

    protected void open(Intent intent) {
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /** Posts the module with its message for the current user; the module is the tag. */
    protected void send(String module, String message) {
        // Shown before the task starts. Every onSuccess and onError override must dismiss it.
        progressDialog.show();
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("p_module", module));
        params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        params.add(new BasicNameValuePair("p_msg", message));
        new ServiceTask(this, params, module).execute();
    }

    /** Shows the service's answer, a status with a title and message. */
    @Override
    public void onSuccess(String tag, Object result, ArrayList<?> list) {
        progressDialog.dismiss();
        BasketResponse answer = (BasketResponse) result;
        // Every answer here is read as a BasketResponse. Screens whose answers take another form
        // override this method.
        new MessageDialog(this, answer.getTitle(), answer.getMessage(), "OK", "", tag, null);
    }

    @Override
    public void onError(String tag, Exception e) {
        // An error only closes the loading dialog; the user sees no message.
        progressDialog.dismiss();
    }
}
