/*
 * Runs a template-reorder screen as a chain of asynchronous server requests. Setup fetches the
 * template list, and filling the spinner with it leads to a selection that fetches that template's
 * items. Delete and basket actions on those items send further requests, and their replies start
 * reloads or a basket-count refresh. Two pieces of state link a request to its reply:
 * refreshPending decides whether a details reply closes the shared progress dialog, and
 * basketAddedIds carries the ids of a basket add. initViews must run before anything else touches
 * the views, because every view and the user id are bound there.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.TemplateListAdapter;
import unnamed.TemplateSpinnerAdapter;
import unnamed.TemplateSummary;
import unnamed.TemplateItem;
import unnamed.ServiceTask;
import unnamed.ApiResponseListener;
import unnamed.BackgroundLoader;
import unnamed.BasketResponse;
import unnamed.MessageDialog;
import unnamed.DialogCallback;
import unnamed.FontManager;
import unnamed.LoadingDialog;
import unnamed.FieldBinder;
import unnamed.MessageBuilder;

/**
 * Screen for a user's saved templates: the spinner picks a template, the list shows its items, and
 * the selected items can be deleted or added to the basket. All server calls are ServiceTask
 * requests named by module, and every reply comes back through onSuccess keyed by that
 * same module name.
 */
public class ReorderTemplates extends Activity implements AdapterView.OnItemSelectedListener, ApiResponseListener, DialogCallback {
	/**
	 * Header cells that initViews sizes square to the header height. searchLayout is also the tap
	 * target that opens search.
	 */
	private RelativeLayout   basketCountLayout, searchLayout;
	private ImageButton searchButton;
	private Spinner templateSpinner;
	private TemplateSpinnerAdapter spinnerAdapter;
	private TemplateListAdapter detailsAdapter;
	private ListView templateList;
	private TextView noListText;
	private TextView titleText;
	private TextView basketCountView;
	private Button deleteButton;
	private Button addToBasketButton;
	/**
	 * One progress dialog shared by all requests. The guards in showProgress and hideProgress mean
	 * overlapping requests share it, and the first reply that hides it closes it for all of them.
	 */
	private LoadingDialog loadingDialog;
	/**
	 * Assigned only in initViews. It is then passed to every ServiceTask, dialog and adapter this
	 * class creates.
	 */
	private Activity activity;
	/**
	 * Cached once in initViews for most requests, but requestBasketCount reads the current user id
	 * afresh each time.
	 */
	private String userId;
	private ImageView backImage;
	private ImageView bottomLineImage;
	private RelativeLayout shoppingListSearchLayout;
	private EditText shoppingListSearchEdit;
	private RelativeLayout dropdownLayout;
	// set when a details reload is started together with another request, so the progress dialog stays up
	private boolean refreshPending = false;
	/**
	 * Holds the one action that finishReceiver listens for.
	 */
	private IntentFilter intentFilter = new IntentFilter();
	private HashMap<String, View> viewsById = new HashMap<String, View>();
	private RelativeLayout homeLayout;
	private RelativeLayout headerLayout;
	
	/**
	 * Taken from the launching intent's categoryNameList extra, which is null if the extra is
	 * absent. It is passed unchanged to every list and details request.
	 */
	private ArrayList<String> categoryNames;
	/**
	 * Not assigned inside this class. requestSellingUnits sends this and subCategoryCode as they
	 * stand.
	 */
	public String categoryCode;
	public String subCategoryCode;
	/**
	 * Read by deleteTemplateById, which runs when the DELETE dialog action is confirmed.
	 */
	public String templateId;
	private ArrayList<String> selectedItems;
	/**
	 * Row index that the ListSellingUnits reply applies its options to. The reply is dropped if
	 * the index is not below the current item count.
	 */
	public int selectedPosition;
	public String templateName;
	private ArrayList<String> basketAddedIds = new ArrayList<String>();
	
	/**
	 * Default dialog strings. When the custom-labels flag is Y, initViews may replace each one
	 * from a label code.
	 */
	String dialogTitle = "Are You Sure?";
	String addToBasketTitle = "Add To basket";
	String deleteMessage = "You are about to delete this favourite";
	String addAllMessage = "As you have not selected any items then all items will be added";
	String okLabel ="Ok";
	String cancelLabel ="Cancel";


	
	/**
	 * Closes this screen when a broadcast with the menu action arrives. It is registered in
	 * initViews and unregistered in onDestroy.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			try{
				if(activity != null){
					activity.finish();
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}

	};
	
	/**
	 * Sets both width and height to the application's header height. The cast requires the layout
	 * to sit inside a RelativeLayout parent.
	 */
	private void setSquareSize(RelativeLayout layout){
		 RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		    params.height = SwiftCloudApplication.getInstance().getHeaderHeight();
		    params.width = SwiftCloudApplication.getInstance().getHeaderHeight();
		    layout.setLayoutParams(params);
	}
	
	/**
	 * Requests the details of a template
	 * @param templateId
	 * @param categoryNames
	 */
	private void loadTemplateDetails(String templateId, ArrayList<String> categoryNames){
		// The reply comes to onSuccess as DisplayTemplateDetails. That reply hides the progress
		// shown here unless refreshPending is set.
		showProgress();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", "DisplayTemplateDetails"));
		parameters.add(new BasicNameValuePair("p_usr_id", userId));	
		parameters.add(new BasicNameValuePair("p_msg", MessageBuilder.buildTemplateDetails(templateId,categoryNames)));
 		
		new ServiceTask(activity, parameters, "DisplayTemplateDetails").execute();
	}
	
	/**
	 * A non-empty reply leaves this progress up, because onSuccess hides it only for an empty or
	 * null list and leaves the details reply to close it.
	 */
	private void loadTemplateList(ArrayList<String> categoryNames){
		showProgress();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", "DisplayTemplateList"));
		parameters.add(new BasicNameValuePair("p_usr_id", userId));	
		parameters.add(new BasicNameValuePair("p_msg", MessageBuilder.buildTemplateList(categoryNames)));
 		
		new ServiceTask(activity, parameters, "DisplayTemplateList").execute();
	}
	/**
	 * If the request is to delete an item, attempt to do this
	 * @param templateId
	 */
	private void deleteTemplate(String templateId){
		// Shows no progress itself, so callers that loop over ids call showProgress once first.
		// Each id is its own request and its own DeleteFromTemplate reply, and each reply starts a
		// reload. Deleting three items therefore triggers three reloads.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", "DeleteFromTemplate"));
		parameters.add(new BasicNameValuePair("p_usr_id", userId));	
		parameters.add(new BasicNameValuePair("p_msg", MessageBuilder.buildDeleteFromTemplate(templateId)));

		new ServiceTask(activity, parameters, "DeleteFromTemplate").execute();
	}
	
	/**
	 * 
	 * @param basketIds
	 */
	private void addToBasket(ArrayList<String> basketIds){
		// The reply is matched by the module name TemplateBasketAdd in onSuccess, or in onError if
		// the request fails.
		showProgress();
		Log.e("ReOrderTemplates", "addToBaskets called");
		// The ids are remembered until the TemplateBasketAdd reply so those rows can be marked as
		// in the basket; ids of an earlier add that failed are dropped first. The button stays
		// disabled until the reply.
		basketAddedIds.clear();
		basketAddedIds.addAll(basketIds);
		addToBasketButton.setEnabled(false);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", "TemplateBasketAdd"));
		parameters.add(new BasicNameValuePair("p_usr_id", userId));	
		parameters.add(new BasicNameValuePair("p_msg", MessageBuilder.buildTemplateBasketAdd(basketIds)));
 		
		new ServiceTask(activity, parameters, "TemplateBasketAdd").execute();
	}
	
	/**
	 * Setup all the components in this view
	 * @return void
	 */
	private void initViews(){
		// Must come first, because the receiver, the dialog and the requests below all use
		// activity.
		activity = this;
		loadingDialog = new LoadingDialog(activity);
		userId = SwiftCloudApplication.getInstance().getCurrentUserId();
		// The filter gets its action before registration, so finishReceiver hears only that
		// action.
		intentFilter.addAction("com.swiftcloud.menu");
		registerReceiver(finishReceiver, intentFilter);
		titleText = (TextView) findViewById(R.id.txtOrderTemplates);
		basketCountView = (TextView) findViewById(R.id.txtBasket);
		noListText = (TextView) findViewById(R.id.txtNoShoppingList);
		templateSpinner = (Spinner) findViewById(R.id.spnTemplates);
		backImage = (ImageView) findViewById(R.id.imgBack);
		bottomLineImage = (ImageView) findViewById(R.id.imgBottomLine);
		templateList = (ListView) findViewById(R.id.lstTemplates);
		dropdownLayout = (RelativeLayout) findViewById(R.id.relDropdown);
		homeLayout = (RelativeLayout) findViewById(R.id.relHome);
		basketCountLayout = (RelativeLayout) findViewById(R.id.relBasketCount);
		headerLayout = (RelativeLayout) findViewById(R.id.relHeader);
		searchLayout = (RelativeLayout) findViewById(R.id.relSearch);
		shoppingListSearchLayout = (RelativeLayout) findViewById(R.id.relShoppingListSearch);
		shoppingListSearchEdit = (EditText) findViewById(R.id.edtShoppingListSearch);
		searchButton = (ImageButton) findViewById(R.id.ibtnShoppingListSearch);
		deleteButton = (Button) findViewById(R.id.btnDelete);
		addToBasketButton = (Button) findViewById(R.id.btnAddToBasket);
		titleText.setTypeface(FontManager.getInstance().getTypeface());
		basketCountView.setTypeface(FontManager.getInstance().getTypeface());
		deleteButton.setTypeface(FontManager.getInstance().getTypeface());
		addToBasketButton.setTypeface(FontManager.getInstance().getTypeface());
		// The four views put in viewsById below are keyed by label id, so FieldBinder.applyLabels
		// can set their text from the custom label config.
		noListText.setTypeface(FontManager.getInstance().getTypeface());
		// Color.parseColor throws if the theme colour is not a valid colour string. It would do so
		// here, during setup.
		headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
		addToBasketButton.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));
		// The listener is attached before any adapter exists. onItemSelected ignores events until
		// spinnerAdapter is assigned.
		templateSpinner.setOnItemSelectedListener(this);
		// getStringArrayListExtra returns null when the extra is missing. That null is then sent
		// in every request.
		categoryNames = getIntent().getStringArrayListExtra("categoryNameList");
		viewsById.put("530", titleText);
		viewsById.put("532", noListText);
		viewsById.put("533", deleteButton);
		viewsById.put("534", addToBasketButton);

		// First request of the chain. Its reply fills the spinner, which is what leads to the
		// first details load.
		loadTemplateList(categoryNames);
		setSquareSize(homeLayout);
			setSquareSize(basketCountLayout);
			setSquareSize(searchLayout);
		new Thread(new BackgroundLoader(activity)).start();
		
		shoppingListSearchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// Filters only once details have loaded. Each new details adapter from a later
				// reply starts unfiltered, whatever text is in the box.
				if(detailsAdapter != null){
					detailsAdapter.filter(s.toString());
				}
				
				// The clear button is visible only while the box holds text.
				if(s.toString().length() == 0)
					searchButton.setVisibility(View.GONE);
				else
					searchButton.setVisibility(View.VISIBLE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		// TextUtils.isEmpty covers a null flag, and the flag matches Y in either case. Otherwise
		// the defaults set on the fields stay.
		if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag()) && SwiftCloudApplication.getInstance().settings.getCustomLabelsFlag().equalsIgnoreCase("Y")){

			if(SwiftCloudApplication.getInstance().getLabelConfig().getLabels() != null){
				FieldBinder.applyLabels(viewsById, SwiftCloudApplication.getInstance().getLabelConfig().getLabels());
				// Each listed code sets one dialog string. The label's text is used unless it is
				// empty, and then its default text is used. For example, code 1028 with empty text
				// sets dialogTitle to that label's default text. When a code appears twice, the
				// later entry wins.
				for(int i = 0; i < SwiftCloudApplication.getInstance().getLabelConfig().getLabels().size(); i++){
					if( SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("1028") )
					{
						dialogTitle = TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText()) ? SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getDefaultText() : SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
					}
					else if( SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("1037") ){
						deleteMessage = TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText()) ? SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getDefaultText() : SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
					}
					else if( SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("665") ){
						addToBasketTitle = TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText()) ? SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getDefaultText() : SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
					}
					else if( SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("1038") ){
						addAllMessage = TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText()) ? SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getDefaultText() : SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
					}
					else if( SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("623") ){
						okLabel = TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText()) ? SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getDefaultText() : SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
					}
					else if( SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getCode().equalsIgnoreCase("624") ){
						cancelLabel = TextUtils.isEmpty(SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText()) ? SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getDefaultText() : SwiftCloudApplication.getInstance().getLabelConfig().getLabels().get(i).getText();
					}
				}
			}
		}
	}
	
	/**
	 * Sets up the controls for a search
	 */
	private void showSearch(){
		// Making backImage visible is what isSearchShowing reads as search being open.
		backImage.setVisibility(View.VISIBLE);
		shoppingListSearchLayout.setVisibility(View.VISIBLE);
		bottomLineImage.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.INVISIBLE);
		titleText.setVisibility(View.GONE);
		shoppingListSearchEdit.requestFocus();
	}
	
	/**
	 * Hides all components relevant to searching
	 */
	private void hideSearch(){
		backImage.setVisibility(View.INVISIBLE);
		shoppingListSearchLayout.setVisibility(View.INVISIBLE);
		bottomLineImage.setVisibility(View.INVISIBLE);
		searchLayout.setVisibility(View.VISIBLE);
		// Setting empty text also fires afterTextChanged. That resets the details filter to empty
		// and hides the clear button.
		shoppingListSearchEdit.setText("");
		titleText.setVisibility(View.VISIBLE);
		FieldBinder.hideKeyboard(activity);
	}
	
	/**
	 * Determines if a search is currently showing or not
	 * @return boolean
	 */
	private boolean isSearchShowing(){
		// Search has no state of its own: backImage's visibility is the flag, and showSearch and
		// hideSearch keep it in step.
		return backImage.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Updates the basket badge number if necessary
	 * @return void
	 */
	private void refreshBasketBadge(){
		// A null count or the exact string 0 hides the badge. Any other string is shown as it is.
		String count = SwiftCloudApplication.getInstance().getBasketCount();
		if(count == null || count.equalsIgnoreCase("0"))
			basketCountView.setVisibility(View.GONE);
		else {
			basketCountView.setVisibility(View.VISIBLE);
			basketCountView.setText(count);
			try {
				// The background is cast to GradientDrawable. The Throwable catch keeps a failed
				// cast or bad colour from stopping the screen, and the count text is already set
				// by then.
				if (SwiftCloudApplication.getInstance().badgeColor != null && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().badgeColor)) {
					((GradientDrawable) basketCountView.getBackground()).setColor(Color.parseColor(SwiftCloudApplication.getInstance().badgeColor));

				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes the template stored in templateId
	 */
	private void deleteTemplateById(){
		// Unlike deleteTemplate, this shows progress itself, because it sends a single request.
		showProgress();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", "DeleteFromTemplate"));
		parameters.add(new BasicNameValuePair("p_usr_id", userId));	
		parameters.add(new BasicNameValuePair("p_msg", MessageBuilder.buildDeleteFromTemplate(templateId)));
 		
		new ServiceTask(activity, parameters, "DeleteFromTemplate").execute();
	}
	
	/**
	 * Showing only when hidden means repeated calls from overlapping requests keep one dialog.
	 */
	private void showProgress(){
		if(loadingDialog != null){
			if(!loadingDialog.isShowing()){
				loadingDialog.show();
			}
		}
	}
	
	private void hideProgress(){
		if(loadingDialog != null){
			if(loadingDialog.isShowing()){
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * Asks the server for the latest number of items in the basket
	 * @return void
	 */
	public void requestBasketCount(){
		// Shows no progress of its own, but its reply in onSuccess still calls hideProgress.
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", "GetBasketCount"));
		parameters.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));	
		parameters.add(new BasicNameValuePair("p_msg", MessageBuilder.buildBasketCount()));
 		
		new ServiceTask(activity, parameters, "GetBasketCount").execute();
	}
	
	/**
	 * Wraps one id in a list so that a single product takes the same add path and button handling
	 * as a multi-item add.
	 */
	public void addProductToBasket(String productId){
		ArrayList<String> items = new ArrayList<String>();
		items.add(productId);
		addToBasket(items);
	}
	
	@Override
	public void onError(String moduleName, Exception ex) {
		// Every failed request closes progress. Only a failed basket add re-enables its button;
		// other failures change no other state.
		hideProgress();
		if(moduleName.equals("TemplateBasketAdd"))
			addToBasketButton.setEnabled(true);
	}

	
	@Override
	public void onSuccess(String moduleName, Object result, ArrayList<?> list) {
		// Replies are dispatched by the module name each request was created with.
		if(moduleName.equals("DisplayTemplateList")){
			if(list != null){
				// The list is cast unchecked to TemplateSummary items. Replacing the adapter gives
				// the spinner new entries to select from.
				spinnerAdapter = new TemplateSpinnerAdapter(activity, R.layout.custom_row_spinner, (ArrayList<TemplateSummary>) list);
				templateSpinner.setAdapter(spinnerAdapter);
				// An empty list hides progress here, since no selection will follow to load
				// details. A non-empty list leaves progress for the details reply. A null list
				// keeps the old spinner adapter.
				if(list.size() ==0 ){
					hideProgress();
					noListText.setVisibility(View.VISIBLE);
				}
				else
					noListText.setVisibility(View.GONE);
			}
			else
				hideProgress();
		}
		else if(moduleName.equals("DisplayTemplateDetails")){
			// A set flag is consumed by exactly one details reply, which then leaves progress
			// showing for a reply still pending.
			if(refreshPending)
				refreshPending = false;
			else
				hideProgress();
			// A null list keeps the previous adapter and rows on screen.
			if(list != null){
				detailsAdapter = new TemplateListAdapter(activity, (ArrayList<TemplateItem>) list);
				templateList.setAdapter(detailsAdapter);
			}
		}
		else if(moduleName.equals("DeleteFromTemplate")){
			// The selected template's details and the whole template list are both reloaded.
			// refreshPending is set between the two requests so that the details reply leaves
			// progress up. The list reply then replaces the spinner adapter, and the details load
			// that follows from the new adapter is what closes progress.
			if(templateSpinner != null && templateSpinner.getSelectedItem() != null){
				TemplateSummary templateSummary = (TemplateSummary) templateSpinner.getSelectedItem();
				if(templateSummary != null){
					loadTemplateDetails(templateSummary.getId(), categoryNames);
					refreshPending = true;
					loadTemplateList(categoryNames);
				}
			}
		}
		else if(moduleName.equals("ListSellingUnits")){
			// Stores the reply as quantity options on the row at selectedPosition and sets both of
			// that row's flags. notifyDataSetChanged then redraws the list.
			hideProgress();
			if(detailsAdapter != null){
				ArrayList<TemplateItem> items = detailsAdapter.getItems();
				if(items != null && items.size() > selectedPosition){
					items.get(selectedPosition).setPendingRefresh(true);
					items.get(selectedPosition).setPickerRequested(true);
					items.get(selectedPosition).setQuantityOptions((ArrayList) list);
					detailsAdapter.notifyDataSetChanged();
				}
			}
		}
		else if(moduleName.equals("TemplateBasketAdd")){
			// The button is re-enabled before anything else. With a null result, basketAddedIds is
			// kept until the next add clears it.
			hideProgress();
			addToBasketButton.setEnabled(true);
			if(result != null){
				// With the redirect flag "Y" the screen closes and opens the basket. Otherwise the
				// count is refreshed, every selection is cleared, and items whose ids were just
				// sent are marked as in the basket when the service took them ("OK").
				if(!TextUtils.isEmpty(SwiftCloudApplication.getInstance().getUserProfile().getBasketRedirectFlag()) && SwiftCloudApplication.getInstance().getUserProfile().getBasketRedirectFlag().equalsIgnoreCase("Y")){
					// finish runs before the basket opens, so going back from the basket skips
					// this screen.
					finish();
					startActivity(new Intent(activity, Basket.class));
					overridePendingTransition(R.anim.right_in, R.anim.left_out);
				}
				else{
					this.requestBasketCount();
					for(int i = 0; i< detailsAdapter.getCount(); i++){
						((TemplateItem) detailsAdapter.getItem(i)).setChecked(false);
						// Rows match on getTemplateId against the sent ids, and the status is
						// compared to ok in any case. For example, with [A, B] sent and status OK,
						// every row is unchecked and rows A and B get basket count 1. With any
						// other status, rows are only unchecked.
						if(!basketAddedIds.isEmpty() && "ok".equalsIgnoreCase(((BasketResponse) result).getStatus()) && basketAddedIds.contains(((TemplateItem) detailsAdapter.getItem(i)).getTemplateId())){
							((TemplateItem) detailsAdapter.getItem(i)).setBasketCount("1");
						}
					}
					detailsAdapter.notifyDataSetChanged();
					basketAddedIds.clear();
				}
				
			}
		}
		else if(moduleName.equals("GetBasketCount")){
			hideProgress();
			if(result != null){
				BasketResponse countResponse = (BasketResponse) result; 
				// The stored count changes only on an "Ok" status, but the badge is redrawn in
				// every case, including when result is null.
				if(countResponse.getStatus() != null && countResponse.getStatus().equalsIgnoreCase("Ok")){
					SwiftCloudApplication.getInstance().setBasketCount(countResponse.getBasketCount());
				}
			}
			refreshBasketBadge();
		}
	}

	/**
	 * Entry point for reacting to confirmations from a MessageDialog
	 * @param action
	 *            - String, the action the dialog was opened for
	 * @return void
	 */
	@Override
	public void onPositiveClick(String action, String message) {
		// DELETE and BASKET must match exactly, while TEMPLATE DELETE ignores case. A BASKET
		// confirmation sends every item's id, not just the checked ones.
		if(action.equals("DELETE"))
			deleteTemplateById();
		else if (action.equals("BASKET")){
			if(detailsAdapter != null){
				ArrayList<String> basketIds = detailsAdapter.getAllIds();
				addToBasket(basketIds);
			}
		}
		else if (action.equalsIgnoreCase("TEMPLATE DELETE")){
			// No null check is needed here, because this action's dialog is opened only from
			// btnDelete, and only when detailsAdapter is set.
			ArrayList<String> basketIds = detailsAdapter.getAllIds();
			if(basketIds != null && basketIds.size() > 0)
			{
				showProgress();
				for(int i = 0; i < basketIds.size() ; i ++)
				{
					deleteTemplate(basketIds.get(i));
				}
				// Set after all delete requests are sent, so the first details reload leaves the
				// progress shown above in place.
				refreshPending = true;
			}
		}
	}

	/**
	 * Cancelling any dialog leaves all state unchanged. The add button was already re-enabled when
	 * its dialog opened.
	 */
	@Override
	public void onNegativeClick(String action, String message) {}

	public void onServiceMessage(String moduleName, String errMessage) {}
	


	/**
	 * Asks the server for information regarding the selling units for this product
	 */
	public void requestSellingUnits() {
		// The reply is applied to the row at selectedPosition, so that field must be set before
		// this is called.
		showProgress();
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("p_module", "ListSellingUnits"));
		parameters.add(new BasicNameValuePair("p_usr_id", userId));	
		parameters.add(new BasicNameValuePair("p_msg", MessageBuilder.buildListSellingUnits(categoryCode, subCategoryCode)));
 		
		new ServiceTask(activity, parameters, "ListSellingUnits").execute();
	}

	/**
	 * Confirming sends deleteTemplateById through the DELETE action in onPositiveClick.
	 */
	public void showDeleteDialog() {
		new MessageDialog(activity, dialogTitle, deleteMessage, okLabel, cancelLabel, "DELETE");
	}
	
	/**
	 * Dispatches taps by view id. Ids not listed here do nothing.
	 */
	public void click(View v){
		switch(v.getId()){
		case R.id.relHome:
			// While search is open, home closes search instead of leaving the screen.
			if(isSearchShowing()){
				hideSearch();
				return;
			}
			onBackPressed();
			break;
			case R.id.ibtnShoppingListSearch:
			FieldBinder.log("shopping list image button");
			// Clearing the text also clears the filter and hides this button through
			// afterTextChanged.
			shoppingListSearchEdit.setText("");
			break;
		case R.id.relSearch:
			if(!isSearchShowing())
				showSearch();
			break;
		case R.id.relBasketCount:
			SwiftCloudApplication.getInstance().setBasketFlag(false);
			Intent intent = new Intent(activity, Basket.class);  
			startActivity(intent);
			overridePendingTransition(R.anim.right_in, R.anim.left_out);
			break;
			case R.id.relDropdown:
				// The whole dropdown area opens the spinner, not only the spinner itself.
				if(templateSpinner != null)
				templateSpinner.performClick();
			break;
			case R.id.btnDelete:
						if(detailsAdapter != null)
						{
							// With nothing checked, a confirm dialog is opened instead. Its
							// TEMPLATE DELETE action deletes every item.
							selectedItems = detailsAdapter.getSelectedIds();
							if(selectedItems != null && selectedItems.size() > 0){
								showProgress();
								for(int i = 0; i < selectedItems.size() ; i ++)
								{
									deleteTemplate(selectedItems.get(i));
								}
								// Set after the loop, so the first details reload triggered by a
								// delete reply does not close progress.
								refreshPending = true;
							}
							else{
								new MessageDialog(activity, dialogTitle, deleteMessage, okLabel, cancelLabel, "TEMPLATE DELETE");
							}
						}
			break;
			case R.id.btnAddToBasket:
					Log.e("ReOrderTemplates", "btnAddToBasket pressed");
				if(detailsAdapter != null){
					// The button is disabled to stop a double tap sending two adds. The add's reply
					// enables it again, and so does the branch that opens the dialog.
					addToBasketButton.setEnabled(false);
					// The selection is read after disabling the button. A non-empty selection
					// leaves the button disabled until the add's reply.
					selectedItems = detailsAdapter.getSelectedIds();
					if(selectedItems != null && selectedItems.size() > 0){
						addToBasket(selectedItems);
							}
							else {
								new MessageDialog(activity, addToBasketTitle, addAllMessage, okLabel, cancelLabel, "BASKET");
								addToBasketButton.setEnabled(true);
							}
						}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The reverse slide pairs with the right_in and left_out animation used when opening the
		// basket.
		super.onBackPressed();
		overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // requestWindowFeature must be called before setContentView, or Android throws when the
	    // feature is requested.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide title
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.reorder_template);

		// initViews runs only when FieldBinder.isReady reports true. If it doesn't run, the
		// receiver is never registered and the badge never bound, so onDestroy and onResume skip
		// them.
		if(FieldBinder.isReady(this))
			initViews();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(activity != null)
			unregisterReceiver(finishReceiver);
	}

	@Override
	public void onItemSelected(AdapterView<?> parentAdapter, View view, int position, long id) {
		if(spinnerAdapter != null){
			ArrayList<TemplateSummary> templates = spinnerAdapter.getTemplates();
			if(templates != null && templates.size() > position)
				loadTemplateDetails(templates.get(position).getId(), categoryNames);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try{
			// Matches both button heights to the dropdown's height, which is known only after
			// layout. A new listener is added on every resume.
			ViewTreeObserver.OnGlobalLayoutListener globalListener = new ViewTreeObserver.OnGlobalLayoutListener() {

  			@Override
  			public void onGlobalLayout() {
  				int dropdownHeight = dropdownLayout.getHeight();
  				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addToBasketButton.getLayoutParams();
                params.height = dropdownHeight;
                addToBasketButton.setLayoutParams(params);
                params = (LinearLayout.LayoutParams) deleteButton.getLayoutParams();
                params.height = dropdownHeight;
                deleteButton.setLayoutParams(params);
   				// Removing the listener after its first pass sets the heights once per resume.
   				// Setting layout params would otherwise trigger more layout passes and run this
   				// again.
   				dropdownLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
  			}
  		};
  			dropdownLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalListener);
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		
		// The badge view exists only after initViews. Reading the stored count here reflects
		// basket changes made on other screens.
		if(activity != null)
			refreshBasketBadge();
	}
	
	
}
