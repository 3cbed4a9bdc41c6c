/*
 * Lets the current user pick a meeting status, write meeting notes, submit them and see earlier
 * notes. Once the layout check passes, init binds the views, copies configured label texts into
 * the prompt strings, and fires two asynchronous requests, one for the status list and one for the
 * notes history. onSuccess tells the responses apart by task name: statuses fill the spinner
 * behind a leading placeholder, history fills the list, and a successful update clears the notes
 * box and reloads the history. submitNotes sends an update only when both a status id and notes
 * text are present; otherwise it shows a prompt for whichever is missing, checking status first.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;
import com.mivenex.swiftcloud.common.MySpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiResponseListener;
import unnamed.BackgroundLoader;
import unnamed.BasketResponse;
import unnamed.DialogCallback;
import unnamed.FieldBinder;
import unnamed.FontManager;
import unnamed.HistoryAdapter;
import unnamed.LoadingDialog;
import unnamed.MessageBuilder;
import unnamed.MessageDialog;
import unnamed.ServiceTask;
import unnamed.StatusItem;
import unnamed.TextSpinnerAdapter;

public class MeetingNotesActivity extends Activity implements ApiResponseListener {

    private RelativeLayout headerLayout;
    private RelativeLayout basketCountLayout;
    private TextView titleText;
    private TextView basketText;
    private EditText notesEdit;
    private ListView historyList;
    private RelativeLayout statusLayout;
    private Button submitButton;
    private MySpinner statusSpinner;
    private TextSpinnerAdapter statusAdapter;

    private RelativeLayout backButton;

    private String userId;
    private IntentFilter filter = new IntentFilter();
    private LoadingDialog progressDialog;
    private Activity activity;
    private HashMap<String, View> viewsById = new HashMap<String, View>();
    private HistoryAdapter historyAdapter;
    /**
     * Finishes this screen when a broadcast with the menu action arrives; registered in init and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            try {

                if (activity != null) {
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Text read from the notes box by the most recent submitNotes call.
     */
    private String notesText;
    /**
     * Id of the status selected in the spinner; it is null until the first selection event and
     * empty for the placeholder row, and submitNotes treats both cases as no status.
     */
    private String statusId;

    /**
     * Default prompt texts and button label for the validation dialogs; init replaces each one
     * with a configured label text when a matching, non-empty one exists.
     */
    private String statusPromptTitle = "Select Status";
    private String statusPromptMessage = "Select Status";
    private String notesPromptTitle = "Enter Meeting notes";
    private String notesPromptMessage = "Please enter meeting notes";
    private String okLabel = "Ok";

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because a window feature cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.meeting_notes_layout);
        // Views, receiver and requests exist only after init; otherwise activity stays null, and
        // onResume and onDestroy check for that.
        if (FieldBinder.isReady(this)) {
            init();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // init() sets activity and registers the receiver; without it there is nothing to
        // unregister.
        if (activity != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the badge each time the screen becomes visible again, once init() has bound it.
        if (activity != null) {
            updateBasketCount();
        }
    }

    /**
     * Initializes all variables, field binder, background loader,load meeting statuses and notes history
     */
    private void init() {
        // Set first because the dialog and the service tasks are built with it, and a non-null
        // value marks that init ran.
        activity = this;
        progressDialog = new LoadingDialog(activity);
        userId = SwiftCloudApplication.getInstance().getCurrentUserId();
        filter.addAction("com.swiftcloud.menu");
        this.registerReceiver(receiver, filter);
        headerLayout = findViewById(R.id.relHeader);
        backButton = findViewById(R.id.relBack);
        titleText = findViewById(R.id.txtMeetingNotesTitle);
        statusLayout = findViewById(R.id.relMeetingStatus);
        statusSpinner = findViewById(R.id.spnMeetingStatus);
        submitButton = findViewById(R.id.btnSubmit);
        notesEdit = findViewById(R.id.edtMeetingNotes);
        historyList = findViewById(R.id.listMeetingNotes);
        basketText = findViewById(R.id.txtBasket);
        basketCountLayout = findViewById(R.id.relBasketCount);

        titleText.setTypeface(FontManager.getInstance().getTypeface(), Typeface.BOLD);
        notesEdit.setTypeface(FontManager.getInstance().getTypeface());
        submitButton.setTypeface(FontManager.getInstance().getTypeface());
        basketText.setTypeface(FontManager.getInstance().getTypeface());
        // The header and the submit button share the theme color; parseColor throws on an
        // unrecognized color string.
        headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
        submitButton.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));

        // Label codes mapped to the views that FieldBinder.applyLabels may relabel.
        viewsById.put("601", titleText);
        viewsById.put("603", notesEdit);
        viewsById.put("604", submitButton);

        // The back and basket areas become squares with the header height as their side, matching
        // the header.
        resizeLayout(backButton);
        resizeLayout(basketCountLayout);

        // BackgroundLoader runs on its own thread alongside the requests started below.
        new Thread(new BackgroundLoader(activity)).start();
        // Only the submit button's height is changed, so its width stays as the layout defines it.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) submitButton.getLayoutParams();
        lp.height = SwiftCloudApplication.getInstance().getHeaderHeight();
        submitButton.setLayoutParams(lp);
        // Both requests share one progress dialog: each shows it only if it is not already
        // showing, and the first response to arrive hides it.
        loadMeetingStatuses();
        loadNotesHistory();
        if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag()) && SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag().equalsIgnoreCase("Y")) {

            if (SwiftCloudApplication.getInstance().getLabelConfig().getLabels() != null) {
                // Apply the configured labels to the views
                FieldBinder.applyLabels(viewsById, SwiftCloudApplication.getInstance().getLabelConfig().getLabels());
                // Configured texts for the validation dialogs
                for (int i = 0; i < SwiftCloudApplication.getInstance().getLabelConfig().getLabels().size(); i++) {
                    // Each entry with a matching code and non-empty text overrides the default.
                    // The loop does not stop at a match, so a later matching entry wins over an
                    // earlier one, and entries with empty text keep the previous value.
                    if (SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("1070") && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText())) {
                        statusPromptTitle = SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
                    }
                    if (SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("1071") && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText())) {
                        statusPromptMessage = SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
                    }
                    if (SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("623") && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText())) {
                        okLabel = SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
                    }
                    if (SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("601") && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText())) {
                        notesPromptTitle = SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
                    }
                    if (SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("1072") && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText())) {
                        notesPromptMessage = SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
                    }
                }
            }
        }
    }

    /**
     * Both width and height become the application's header height, e.g. 120 pixels each; the cast
     * requires a RelativeLayout parent.
     */
    private void resizeLayout(RelativeLayout layout) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        lp.height = SwiftCloudApplication.getInstance().getHeaderHeight();
        lp.width = SwiftCloudApplication.getInstance().getHeaderHeight();
        layout.setLayoutParams(lp);
    }

    /**
     * Skips show when the dialog is already up, so the two requests from init do not stack it.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * To update basket count
     */
    private void updateBasketCount() {
        // Null or the string "0" hides the badge; any other count, such as "2", is shown, tinted
        // with the configured badge color when one is set.
        String count = SwiftCloudApplication.getInstance().getBasketCount();
        if (count != null && !count.equalsIgnoreCase("0")) {
            basketText.setVisibility(View.VISIBLE);
            basketText.setText(count);
            // A color that parseColor rejects, or a background that is not a GradientDrawable, is
            // caught, leaving the default tint.
            try {
                if (SwiftCloudApplication.getInstance().badgeColor != null && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().badgeColor)) {
                    GradientDrawable background = (GradientDrawable) basketText.getBackground();
                    background.setColor(Color.parseColor(SwiftCloudApplication.getInstance().badgeColor));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            basketText.setVisibility(View.GONE);
        }
    }

    /**
     * Load meeting statuses using web service
     */
    private void loadMeetingStatuses() {
        // progressDialog is created in init, so this method has to run after init.
        showProgress();
        progressDialog.setLoadingText("Please Wait....");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // The history request below differs only in its module name; both send the user id twice,
        // as p_usr_id and inside the built message.
        nameValuePairs.add(new BasicNameValuePair("p_module", "ListMeetingStatus"));
        nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildUserMessage(SwiftCloudApplication.getInstance().getCurrentUserId())));
        new ServiceTask(activity, nameValuePairs, "ListMeetingStatus").execute();
    }

    /**
     * Load notes history using webService
     */
    private void loadNotesHistory() {
        // Also called after a successful update, so the list is reloaded from the server rather
        // than appended to locally.
        showProgress();
        progressDialog.setLoadingText("Please Wait....");
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("p_module", "DisplayMeetingNotesHist"));
        nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildUserMessage(SwiftCloudApplication.getInstance().getCurrentUserId())));
        new ServiceTask(activity, nameValuePairs, "DisplayMeetingNotesHist").execute();
    }

    /**
     * To submit meeting notes and validations
     */
    private void submitNotes() {
        try {
            // The text is read at click time and not trimmed, so notes made only of spaces count
            // as present.
            notesText = notesEdit.getText().toString();
            // Status is checked first: with no status the status prompt shows even if the notes
            // are also empty, and the notes prompt can appear only once a status is chosen.
            if (statusId != null && !TextUtils.isEmpty(statusId)) {
                if (notesText == null || TextUtils.isEmpty(notesText)) {
                    // The prompt's positive button moves focus to the notes box so the user can
                    // type straight away.
                    new MessageDialog(activity, notesPromptTitle, notesPromptMessage, okLabel, "", "", new DialogCallback() {

                        @Override
                        public void onNegativeClick(String tag, String message) {
                        }

                        @Override
                        public void onPositiveClick(String tag, String message) {
                            notesEdit.requestFocus();
                        }
                    });
                }
            } else {
                // The positive button opens the status spinner, e.g. when the placeholder row with
                // its empty id is still selected.
                new MessageDialog(activity, statusPromptTitle, statusPromptMessage, okLabel, "", "", new DialogCallback() {

                    @Override
                    public void onNegativeClick(String tag, String message) {
                    }

                    @Override
                    public void onPositiveClick(String tag, String message) {
                        statusSpinner.performClick();
                    }
                });
            }
            // Checked again after the prompts, so the request goes out only when both values are
            // non-empty; whenever a prompt was shown above, this condition is false.
            if (notesText != null && !TextUtils.isEmpty(notesText)
                    && statusId != null && !TextUtils.isEmpty(statusId)) {
                showProgress();
                progressDialog.setLoadingText("Please Wait....");
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("p_module", "UpdateMeetingNotes"));
                nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
                nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildMeetingNotesMessage(SwiftCloudApplication.getInstance().getCurrentUserId(), statusId, notesText)));
                // The result arrives in onSuccess under the "UpdateMeetingNotes" branch.
                new ServiceTask(activity, nameValuePairs, "UpdateMeetingNotes").execute();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Web service request failed
     */
    @Override
    public void onError(String task, Exception e) {
        hideProgress();
    }

    /**
     * Web service request returned a response
     */
    @Override
    public void onSuccess(String task, Object result, ArrayList<?> list) {
        // Hidden for every response, so the first of the two startup responses closes the shared
        // dialog.
        hideProgress();
        if (task.equalsIgnoreCase("ListMeetingStatus") && result != null) {
            // The result list itself gains the placeholder, and the adapter gets a copy taken
            // after the insert, so spinner positions and items indexes line up: a server list
            // [Open, Closed] becomes [placeholder, Open, Closed], and position 2 yields the id of
            // Closed.
            final ArrayList<StatusItem> items = (ArrayList<StatusItem>) result;
            // The placeholder has an empty id, so selecting it leaves statusId empty and
            // submitNotes treats the status as missing.
            StatusItem placeholder = new StatusItem();
            placeholder.setId("");
            // Placeholder entry, renamed when a custom label is configured
            placeholder.setName(getString(R.string.status));
            // With custom labels on, every entry with code 602 renames the placeholder, using its
            // default text when its text is empty; the last match wins.
            if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag()) && SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag().equalsIgnoreCase("Y")) {
                if (SwiftCloudApplication.getInstance().getLabelConfig().getLabels() != null) {
                    for (int i = 0; i < SwiftCloudApplication.getInstance().getLabelConfig().getLabels().size(); i++) {
                        if (SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("602")) {
                            placeholder.setName(TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText()) ? SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getDefaultText() : SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText());
                        }
                    }
                }
            }
            items.add(0, placeholder);
            // The spinner prompt always comes from the string resource, not from a custom label.
            statusSpinner.setPrompt(getString(R.string.status));
            statusAdapter = new TextSpinnerAdapter(activity, R.layout.custom_row_spinner, new ArrayList<>(items));
            statusSpinner.setAdapter(statusAdapter);
            statusSpinner.setSelection(0);
            statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    statusId = items.get(position).getId();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } else if (task.equalsIgnoreCase("DisplayMeetingNotesHist") && result != null) {
            // An empty history leaves the list and any earlier adapter as they were.
            ArrayList items = (ArrayList) result;
            if (items != null && !items.isEmpty()) {
                historyAdapter = new HistoryAdapter(activity, items);
                historyList.setAdapter(historyAdapter);
            }

        } else if (task.equalsIgnoreCase("UpdateMeetingNotes") && result != null) {
            BasketResponse basketResponse = (BasketResponse) result;
            // Only a status of "ok", in any letter case, clears the box and reloads the history;
            // any other status keeps the typed notes.
            if (basketResponse.getStatus().equalsIgnoreCase("ok")) {
                notesEdit.setText("");
                loadNotesHistory();
            }
        }
    }

    /**
     * Handle all button clicks
     */
    public void click(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.relBack:
                onBackPressed();
                break;
            case R.id.btnSubmit:
                submitNotes();
                break;
            case R.id.relBasketCount:
                // The basket flag is cleared before Basket opens; onResume refreshes the badge
                // when this screen comes back.
                SwiftCloudApplication.getInstance().setBasketFlag(false);
                startActivity(new Intent(activity, Basket.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            default:
                break;
        }

    }
}
