/*
 * Shows the current user's document library as an expandable list grouped by category. When the
 * layout check passes, init binds the header views, registers a receiver that finishes the screen
 * on a menu broadcast, and calls loadDocuments, which posts an asynchronous "DisplayDocLibrary"
 * request through ServiceTask. The response comes back to onSuccess, which groups the items with
 * groupByCategory, sorts the groups by sort order and attaches a DocLibraryAdapter. The activity
 * field also marks that init has run: onResume, onDestroy and the receiver check it before
 * touching views or the receiver.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiResponseListener;
import unnamed.BackgroundLoader;
import unnamed.DialogCallback;
import unnamed.DocGroup;
import unnamed.DocItem;
import unnamed.DocLibraryAdapter;
import unnamed.FieldBinder;
import unnamed.FontManager;
import unnamed.LoadingDialog;
import unnamed.MessageBuilder;
import unnamed.ServiceTask;

public class MediaLibrary extends Activity implements ApiResponseListener, DialogCallback {

    private ExpandableListView mediaList;
    /**
     * Starts empty and is replaced in init with the application's current user id; it is sent as
     * p_usr_id, so loadDocuments has to run after init reads it.
     */
    private String userId = "";
    private SwiftCloudApplication app;
    private Activity activity;
    /**
     * Group name used for items whose category is null or empty, so every item lands in a named
     * group.
     */
    private String defaultCategory = "Uncategorized";

    private RelativeLayout headerLayout;

    private LoadingDialog progressDialog;

    private RelativeLayout homeButton;
    private TextView noDataText;
    private RelativeLayout basketCountLayout;
    private TextView basketText;
    private IntentFilter filter = new IntentFilter();
    /**
     * Views keyed by label code, handed to FieldBinder.applyLabels in init; only the empty-list
     * message is registered here.
     */
    private HashMap<String, View> viewsById = new HashMap<String, View>();
    private TextView titleText;
    /**
     * Finishes this screen when a broadcast matching the filter's menu action arrives; it is
     * registered in init only after activity has been set.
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
     * Rebuilt on every successful library response, but attached to the list only when at least
     * one group exists.
     */
    private DocLibraryAdapter docAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_medialibrary);
        // The views, receiver and first request are set up only when FieldBinder reports ready.
        // Otherwise the fields stay null, and onResume and onDestroy leave them alone.
        if (FieldBinder.isReady(this)) {
            init();
        }
    }

    /**
     * Makes the layout a square whose side is the application's header height, e.g. a header
     * height of 120 gives a 120 by 120 area; the cast requires the view's parent to be a
     * RelativeLayout.
     */
    private void resizeLayout(RelativeLayout layout) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        lp.height = app.getHeaderHeight();
        lp.width = app.getHeaderHeight();
        layout.setLayoutParams(lp);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the badge shows a count changed on another screen
        // such as Basket. Without init() there is no badge to update.
        if (activity != null) {
            updateBasketCount();
        }
    }

    private void updateBasketCount() {
        // A null count or the string "0" hides the badge; any other value, such as "3", is shown
        // exactly as given.
        String count = app.getBasketCount();
        if (count != null && !count.equalsIgnoreCase("0")) {
            basketText.setVisibility(View.VISIBLE);
            basketText.setText(count);
            // A badge color that parseColor rejects, or a background that is not a
            // GradientDrawable, is caught here, so the count still shows in its default color.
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
     * The checks keep repeated calls from showing the dialog twice, and make calls before init,
     * when the dialog is null, do nothing.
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
     * Group documents by category name
     */
    public ArrayList<DocGroup> groupByCategory(ArrayList<DocItem> groupList) {
        // groupNames runs parallel to groups, index for index, so contains can test whether a
        // group with a given name already exists.
        ArrayList<DocGroup> groups = new ArrayList<DocGroup>();
        ArrayList<String> groupNames = new ArrayList<String>();
        try {
            // Worked example: categories "A", "", "A" first give group A with item 0, then group
            // Uncategorized with item 1; item 2 finds "A" already named, and the scan adds it to
            // the group at index 0 whose name matches, leaving A with two items and Uncategorized
            // with one.
            for (int j = 0; j < groupList.size(); j++) {
                if (!groupNames.isEmpty()) {
                    // A new category (an empty one counts as defaultCategory) gets its own group; otherwise the item is added to the group of that name
                    for (int i = 0; i < groupNames.size(); i++) {

                        if (!groupNames.contains(TextUtils.isEmpty(groupList.get(j).getCategory()) ? defaultCategory : groupList.get(j).getCategory())) {

                            DocGroup grp = new DocGroup();
                            grp.setName(TextUtils.isEmpty(groupList.get(j).getCategory()) ? defaultCategory : groupList.get(j).getCategory());
                            ArrayList<DocItem> child = new ArrayList<DocItem>();
                            child.add(groupList.get(j));
                            grp.setItems(child);
                            grp.setSortOrder(groupList.get(j).getSortOrder());
                            groups.add(grp);
                            groupNames.add(grp.getName());
                            break;

                        } else {
                            if (groups.get(i).getItems() == null) {
                                ArrayList<DocItem> child = new ArrayList<DocItem>();
                                groups.get(i).setItems(child);
                            } else {
                                // An existing group is identified by its name, compared as the
                                // name check above compares it.
                                if (groups.get(i).getName().equals(TextUtils.isEmpty(groupList.get(j).getCategory()) ? defaultCategory : groupList.get(j).getCategory())) {
                                    groups.get(i).getItems().add(groupList.get(j));
                                }
                            }
                        }
                    }
                } else {
                    // The first item always opens the first group; as with every new group below,
                    // the opening item's sort order becomes the group's sort order.
                    DocGroup grp = new DocGroup();
                    grp.setName(TextUtils.isEmpty(groupList.get(j).getCategory()) ? defaultCategory : groupList.get(j).getCategory());
                    ArrayList<DocItem> child = new ArrayList<DocItem>();
                    child.add(groupList.get(j));
                    grp.setItems(child);
                    grp.setSortOrder(groupList.get(j).getSortOrder());
                    groups.add(grp);
                    groupNames.add(grp.getName());
                }
            }
            // Groups are ordered ascending by sort order parsed as an integer, e.g. orders "3" and
            // "1" compare as 3 - 1 = 2, so the group with "1" comes first. A sort order that is
            // not a number makes parseInt throw, and the catch below returns the list as it
            // stands.
            if (groups.size() > 1) {
                Collections.sort(groups, new Comparator<DocGroup>() {
                    public int compare(DocGroup o1, DocGroup o2) {
                        return compareGroups(o1, o2);
                    }

                    int compareGroups(DocGroup a, DocGroup b) {
                        int sortOrderA = Integer.parseInt(a.getSortOrder());
                        int sortOrderB = Integer.parseInt(b.getSortOrder());
                        return sortOrderA - sortOrderB;
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return groups;
    }

    /**
     * Initialize the variables and views
     */
    public void init() {
        // Set first because the progress dialog, the ServiceTask and the list adapter are all
        // built with it, and because other methods take a non-null value as proof that init ran.
        activity = this;
        progressDialog = new LoadingDialog(activity);
        filter.addAction("com.swiftcloud.menu");
        // Registered here and unregistered in onDestroy under the same activity check, so the two
        // calls stay paired.
        registerReceiver(receiver, filter);
        app = (SwiftCloudApplication) getApplication();
        userId = app.getCurrentUserId();
        basketText = (TextView) findViewById(R.id.txtBasket);
        titleText = (TextView) findViewById(R.id.txtMediaLibrary);
        noDataText = (TextView) findViewById(R.id.txtNoDataFound);
        headerLayout = (RelativeLayout) findViewById(R.id.relHeader);
        basketCountLayout = (RelativeLayout) findViewById(R.id.relBasketCount);
        homeButton = (RelativeLayout) findViewById(R.id.relHomeButton);
        mediaList = (ExpandableListView) findViewById(R.id.listMedia);
        // With no adapter, or an empty one, the list hides itself and shows noDataText instead,
        // which covers both a failed request and an empty library.
        mediaList.setEmptyView(noDataText);
        titleText.setTypeface(FontManager.getInstance().getTypeface());
        // parseColor throws if the theme color is not a recognized color string, which would stop
        // the rest of init.
        headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
        resizeLayout(homeButton);
        resizeLayout(basketCountLayout);
        // The configured title replaces the layout's default only when the settings supply a
        // non-empty one.
        if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getMediaLibraryTitle())) {
            titleText.setText(SwiftCloudApplication.getInstance().settings.getMediaLibraryTitle());
        }

        // The key is the label code under which FieldBinder.applyLabels receives this view.
        viewsById.put("601", noDataText);

        // The request is asynchronous. The result arrives in onSuccess, which hides the
        // progress dialog.
        loadDocuments();
        // BackgroundLoader runs on its own thread, in parallel with the library request just
        // started.
        new Thread(new BackgroundLoader(activity)).start();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) homeButton.getLayoutParams();
        lp.height = SwiftCloudApplication.getInstance().getHeaderHeight();
        homeButton.setLayoutParams(lp);
        // Labels are applied only when the custom-labels flag is "Y" in any letter case and a
        // label list exists.
        if (!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag()) && SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag().equalsIgnoreCase("Y")) {
            if (SwiftCloudApplication.getInstance().getLabelConfig().getLabels() != null) {
                // Apply the configured labels to the views
                FieldBinder.applyLabels(viewsById, SwiftCloudApplication.getInstance().getLabelConfig().getLabels());
            }
        }

    }

    /**
     * Handle button clicks
     */
    public void click(View view) {
        // Back and home both go through onBackPressed, so both play the reverse slide animation.
        int id = view.getId();
        switch (id) {
            case R.id.relBack:
            case R.id.relHomeButton:
                onBackPressed();
                break;
            case R.id.relBasketCount:
                // The basket flag is cleared before Basket opens; the badge is refreshed by
                // onResume when this screen returns.
                app.setBasketFlag(false);
                startActivity(new Intent(activity, Basket.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;
            default:
                break;
        }
    }

    /**
     * Activity destroyed. Unregister the receiver
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // init() sets activity and registers the receiver; without it there is nothing to
        // unregister.
        if (activity != null) {
            unregisterReceiver(receiver);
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
        // The dialog is hidden before the task check, so a response for any task ends the spinner.
        hideProgress();
        if (task.equals("DisplayDocLibrary")) {
            try {
                // The cast is unchecked; a null result fails on size() below and is caught,
                // leaving the list without an adapter so the empty view shows.
                ArrayList<DocItem> docList = (ArrayList<DocItem>) result;
                Log.e("MODULEDISPLAYDOCLIBRARY", docList.size() + "");
                ArrayList<DocGroup> catGroupList = groupByCategory(docList);
                Log.e("MODULEDISPLAYDOCLIBRARY", catGroupList.size() + "");
                docAdapter = new DocLibraryAdapter(activity, catGroupList);
                mediaList.setEmptyView(noDataText);
                // With no groups the adapter is built but not attached, so the empty view stays
                // visible.
                if (catGroupList.size() > 0) {
                    mediaList.setAdapter(docAdapter);
                    mediaList.setDivider(null);
                    mediaList.setChildDivider(null);
                    Log.e("List size", mediaList.getAdapter().getCount() + "");
                    // The indicator is placed after layout, once the measured width is known: a
                    // width of 1080 pixels puts it between 1000 and 1050, near the right edge. The
                    // listener stays registered and runs again on every layout pass.
                    mediaList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mediaList.setIndicatorBoundsRelative(mediaList.getMeasuredWidth() - 80, mediaList.getMeasuredWidth() - 30);
                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dialog positive callback, not used here
     */
    @Override
    public void onPositiveClick(String tag, String message) {

    }

    /**
     * Load all documents using webservice
     */
    public void loadDocuments() {
        try {
            // Shown before the request goes out and hidden again in onSuccess or onError.
            showProgress();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // p_module names the server operation, p_usr_id carries the user read in init, and
            // p_msg carries the message built by MessageBuilder.
            nameValuePairs.add(new BasicNameValuePair("p_module", "DisplayDocLibrary"));
            nameValuePairs.add(new BasicNameValuePair("p_usr_id", userId));
            nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildDocLibraryMessage()));
            // The task name matches the check in onSuccess. A different string would leave the
            // response unhandled.
            new ServiceTask(activity, nameValuePairs, "DisplayDocLibrary").execute();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Dialog negative callback, not used here
     */
    @Override
    public void onNegativeClick(String tag, String message) {

    }

    /**
     * Activity on back pressed
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse of the slide played when opening Basket, so leaving mirrors entering.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

}
