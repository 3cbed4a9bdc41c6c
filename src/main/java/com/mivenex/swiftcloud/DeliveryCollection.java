/*
 * Screen where the user chooses between delivery to a typed address and collection, then sends
 * that choice to the server. onCreate calls init only when FieldBinder.isReady passes. init binds
 * and themes the views, links each tab to its radio button so only one panel shows at a time, and
 * ends by calling loadDefaults, whose GetDcDefaults reply fills the delivery fields and picks the
 * starting radio. The checker, submit and defaults requests go through ServiceTask with a string
 * tag, and onSuccess routes their replies by that tag. The postcode search brings its own
 * listener, which fills either the delivery or the collection fields. The editTexts and
 * clearButtons arrays are paired by index, so one shared watcher shows each field's clear button
 * while that field has text.
 */
package com.mivenex.swiftcloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.mivenex.profast.R;

import unnamed.ServiceTask;
import unnamed.ApiResponseListener;
import unnamed.DefaultsResponse;
import unnamed.AddressItem;
import unnamed.PostcodeResponse;
import unnamed.BasketResponse;
import unnamed.MessageDialog;
import unnamed.DialogCallback;
import unnamed.FontManager;
import unnamed.LoadingDialog;
import unnamed.Navigator;
import unnamed.FieldBinder;
import unnamed.MessageBuilder;
import unnamed.AddressPickerDialog;

/**
 * The checker, submit and defaults requests pass only a context and a tag, and their replies are
 * handled in this class's onSuccess and onError.
 */
public class DeliveryCollection extends BaseActivity implements ApiResponseListener {
	
	private RelativeLayout headerLayout, homeButtonLayout, postcodeLayout, address1Layout, addressLine2Layout, townLayout,
	countyLayout, postcodeBottomLayout, collectionPostcodeLayout, collectionAddress1Layout, collectionAddressLine2Layout, collectionTownLayout, collectionCountyLayout,
	collectionPostcodeBottomLayout;
	/**
	 * Set to this activity in onCreate and again in init. It is used to build every dialog and
	 * every ServiceTask.
	 */
	private Context context;
	/**
	 * Stays null until init runs. showProgress and hideProgress both check for null, so a call
	 * made before init does nothing.
	 */
	private LoadingDialog progressDialog;
	private Navigator prefs;
	private TextView deliveryTab, collectionTab,collectionAddressText,titleText,postcodeCheckerText;
	private RadioButton deliveryRadio, collectionRadio;
	private LinearLayout accountContainer, deliveryContainer, collectionContainer, deliveryContentContainer, collectionContentContainer, collectionMainContainer,
	postcodeContainer,postcodeBottomContainer;
	private View deliveryDivider, collectionDivider;
	private GradientDrawable borderDrawable;
	private Button searchPostcodeButton, submitButton, collectionSearchPostcodeButton, collectionSubmitButton;
	
	private EditText postcodeEdit,address1Edit, addressLine2Edit, townEdit, countyEdit, postcodeBottomEdit, collectionPostcodeEdit,collectionAddress1Edit, collectionAddressLine2Edit, 
	collectionTownEdit, collectionCountyEdit, collectionPostcodeBottomEdit;
	
	// clear buttons;
	private ImageButton postcodeClearButton, address1ClearButton, addressLine2ClearButton,
	townClearButton, countyClearButton, postcodeBottomClearButton, collectionPostcodeClearButton, collectionAddress1ClearButton, collectionAddressLine2ClearButton, 
	collectionTownClearButton, collectionCountyClearButton, collectionPostcodeBottomClearButton;
	
	/**
	 * Paired by index with editTexts, so clearButtons[i] belongs to editTexts[i]. Slots 0 to 5
	 * hold the delivery fields and slots 6 to 11 the collection fields, and init fills both arrays
	 * in the same order.
	 */
	private ImageButton[] clearButtons = new ImageButton[12];
	/**
	 * The shared watcher searches this array on every keystroke. Every slot must be filled before
	 * any text changes, which is why init fills both arrays before adding the watcher to the
	 * fields.
	 */
	private EditText[] editTexts = new EditText[12];

	
	/**
	 * Filled from the display metrics in onCreate.
	 */
	private int screenWidth = 0, screenHeight = 0;
	
	/**
	 * Sets up the window, records the screen size and binds the views. requestWindowFeature must
	 * come before setContentView, because the platform rejects window features once content is
	 * set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Shows the keyboard when the screen opens and resizes the window around it, so the lower
		// fields can still be scrolled into view while typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		setContentView(R.layout.activity_delivery_collection);
		context = this;
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Width and height are in pixels for the current orientation.
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;
        
		// If this check fails, init never runs, and every view field, the progress dialog and both
		// arrays stay null or empty.
		if(FieldBinder.isReady(context)){
			init();
		}
	}
		
	/**
	 * One watcher is attached to all twelve fields. onTextChanged does not say which field fired,
	 * so the watcher looks for the field by comparing its text with the changed sequence.
	 */
	private TextWatcher textChangeWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Runs on each edit of any of the twelve fields, including setText calls made by the code.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            for (int i = 0; i < editTexts.length; i++) {
                // The field whose current text has the same hash as s is treated as the source,
                // and the loop stops at the first match. For example, typing in townEdit passes
                // that field's text as s, so index 3 matches and clearButtons[3] is updated.
                if (s.hashCode() == editTexts[i].getText().hashCode()) {
                    updateClearButton(editTexts[i], clearButtons[i], s);
                    break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
	
	/**
	 * Shows the clear button while the text is non-empty and hides it with GONE, which frees its
	 * space, once the text is empty. It also removes any error marker, so a field flagged by
	 * submitDelivery stops showing the error as soon as the user edits it. A null field or button
	 * is skipped.
	 */
	private void updateClearButton(EditText editText, ImageButton clearButton, CharSequence s) {
        if (editText != null && clearButton != null) {
            clearButton.setVisibility((s.length() > 0) ? View.VISIBLE
                    : View.GONE);
            editText.setError(null);
        }
    }

	
	/**
	 * Makes the layout square, with both sides equal to the application's header height. The cast
	 * requires the layout's parent to be a RelativeLayout, because otherwise its params are of
	 * another type and the cast throws.
	 */
	private void setLayoutSize(RelativeLayout relativeLayout){
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
		params.height = SwiftCloudApplication.getInstance().getHeaderHeight();
		params.width = SwiftCloudApplication.getInstance().getHeaderHeight();
		relativeLayout.setLayoutParams(params);
	}
	
	/**
	 * Builds a dialog with one postcode field. Pressing OK with text in the field calls
	 * checkPostcode, whose reply onSuccess shows in a message. Because the dialog is not
	 * cancelable, back presses and outside taps do not close it, so only its buttons do. If
	 * inflating or showing fails, the error is printed and no dialog appears.
	 */
	private void showPostcodeChecker(){
		final AlertDialog alertDialog;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		try{
			View promptView = layoutInflater.inflate(R.layout.postcode_checker, null);
			alertDialog = new AlertDialog.Builder(context).create();
			alertDialog.setTitle("Postcode Checker");
			alertDialog.setCancelable(false);
			
			final ImageButton clearButton = (ImageButton)promptView.findViewById(R.id.ibtnPostcode);
			final EditText postcodeField = (EditText)promptView.findViewById(R.id.edtPostcode);
			
			// Does the same job as updateClearButton for the dialog's own field, which is not part
			// of the editTexts array.
			postcodeField.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (postcodeField != null && clearButton != null) {
		                clearButton.setVisibility((s.length() > 0) ? View.VISIBLE
		                        : View.GONE);
		                postcodeField.setError(null);
		            }
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
			
			// Emptying the field fires the watcher above, which then hides this button again.
			clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	postcodeField.setText("");
                }
            });
			
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int id){
		        	// An empty entry gets an error marker and no check is sent. The positive button
		        	// also dismisses the dialog, so the marker is not seen.
		        	if(TextUtils.isEmpty(postcodeField.getText().toString())){
		        		postcodeField.setError("Please enter postcode");
		        	} else {
		        		checkPostcode(postcodeField.getText().toString());
		        	}
		        }
		    });
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int id){
		           alertDialog.dismiss();
		        }
		    });
			alertDialog.setView(promptView);
			alertDialog.show();
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Binds every view, colours and fonts it, pairs the fields with their clear buttons, wires the
	 * tabs, and finally requests the defaults. The order matters: both arrays are filled before
	 * any watcher is added, and collectionRadio is checked before loadDefaults, so the collection
	 * panel shows until the defaults reply chooses a mode.
	 */
	@Override
	protected void init(){
		context = this;
		progressDialog = new LoadingDialog(context);
		// Cannot be cancelled, so the user waits until hideProgress dismisses it when the reply
		// arrives.
		progressDialog.setCancelable(false);
		
		prefs = new Navigator(context);
		
		submitButton = (Button) findViewById(R.id.btnSubmit);
		searchPostcodeButton = (Button) findViewById(R.id.btnSearchPostcode);
		collectionSubmitButton = (Button) findViewById(R.id.btnCollectionSubmit);
		collectionSearchPostcodeButton = (Button) findViewById(R.id.btnCollectionSearchPostcode);
		
		postcodeEdit = (EditText) findViewById(R.id.edtPostcode);
		address1Edit = (EditText) findViewById(R.id.edtAddressLine1);
		addressLine2Edit = (EditText) findViewById(R.id.edtAddressLine2);
		townEdit = (EditText) findViewById(R.id.edtTown);
		countyEdit = (EditText) findViewById(R.id.edtCounty);
		postcodeBottomEdit = (EditText) findViewById(R.id.edtPostcodebottom);
		
		collectionPostcodeEdit = (EditText) findViewById(R.id.edtCollectionPostcode);
		collectionAddress1Edit = (EditText) findViewById(R.id.edtCollectionAddressLine1);
		collectionAddressLine2Edit = (EditText) findViewById(R.id.edtCollectionAddressLine2);
		collectionTownEdit = (EditText) findViewById(R.id.edtCollectionTown);
		collectionCountyEdit = (EditText) findViewById(R.id.edtCollectionCounty);
		collectionPostcodeBottomEdit = (EditText) findViewById(R.id.edtCollectionPostcodebottom);
		
		postcodeClearButton = (ImageButton) findViewById(R.id.ibtnPostcode);
		address1ClearButton = (ImageButton) findViewById(R.id.ibtnAddress1);
		addressLine2ClearButton = (ImageButton) findViewById(R.id.ibtnAddressLine2);
		townClearButton = (ImageButton) findViewById(R.id.ibtnTown);
		countyClearButton = (ImageButton) findViewById(R.id.ibtnCounty);
		postcodeBottomClearButton = (ImageButton) findViewById(R.id.ibtnPostcodebottom);
		
		collectionPostcodeClearButton = (ImageButton) findViewById(R.id.ibtnCollectionPostcode);
		collectionAddress1ClearButton = (ImageButton) findViewById(R.id.ibtnCollectionAddress1);
		collectionAddressLine2ClearButton = (ImageButton) findViewById(R.id.ibtnCollectionAddressLine2);
		collectionTownClearButton = (ImageButton) findViewById(R.id.ibtnCollectionTown);
		collectionCountyClearButton = (ImageButton) findViewById(R.id.ibtnCollectionCounty);
		collectionPostcodeBottomClearButton = (ImageButton) findViewById(R.id.ibtnCollectionPostcodebottom);
		
		
		headerLayout = (RelativeLayout)findViewById(R.id.relHeader);
		homeButtonLayout = (RelativeLayout)findViewById(R.id.relHomeButton);
		postcodeLayout = (RelativeLayout)findViewById(R.id.relPostcode);
		address1Layout = (RelativeLayout)findViewById(R.id.relAddress1);
		addressLine2Layout = (RelativeLayout)findViewById(R.id.relAddressLine2);
		townLayout = (RelativeLayout)findViewById(R.id.relTown);
		countyLayout = (RelativeLayout)findViewById(R.id.relCounty);
		postcodeBottomLayout = (RelativeLayout)findViewById(R.id.relPostcodebottom);
		
		collectionPostcodeLayout = (RelativeLayout)findViewById(R.id.relCollectionPostcode);
		collectionAddress1Layout = (RelativeLayout)findViewById(R.id.relCollectionAddress1);
		collectionAddressLine2Layout = (RelativeLayout)findViewById(R.id.relCollectionAddressLine2);
		collectionTownLayout = (RelativeLayout)findViewById(R.id.relCollectionTown);
		collectionCountyLayout = (RelativeLayout)findViewById(R.id.relCollectionCounty);
		collectionPostcodeBottomLayout = (RelativeLayout)findViewById(R.id.relCollectionPostcodebottom);
		
		titleText = (TextView)findViewById(R.id.txtLoginRegTitle);
		postcodeCheckerText = (TextView) findViewById(R.id.txtPostcodeChecker);
		deliveryTab = (TextView) findViewById(R.id.txt_delivery);
		collectionTab = (TextView) findViewById(R.id.txt_collection);
		collectionAddressText = (TextView) findViewById(R.id.txtCollectionAddress);
		
		accountContainer = (LinearLayout) findViewById(R.id.llAccountContainer);
		deliveryContainer = (LinearLayout) findViewById(R.id.llDeliveryContainer);
		deliveryContentContainer = (LinearLayout) findViewById(R.id.llDeliveryContentContainer);
		postcodeContainer = (LinearLayout) findViewById(R.id.llPostCodelayout);
		postcodeBottomContainer = (LinearLayout) findViewById(R.id.llPostCodelayoutbottom);
		
		collectionContainer = (LinearLayout) findViewById(R.id.llCollectionContainer);
		collectionContentContainer = (LinearLayout) findViewById(R.id.llCollectionContentContainer);
		collectionMainContainer = (LinearLayout) findViewById(R.id.llCollectionMainContainer);
		
		deliveryDivider = findViewById(R.id.view1);
		collectionDivider = findViewById(R.id.collectionview1);
		
		deliveryRadio = (RadioButton) findViewById(R.id.rdbtn_deliveryButton);
		collectionRadio = (RadioButton) findViewById(R.id.rdbtn_Collection);
		
		// A null or empty header colour falls back to the scheme's primary colour. Color.parseColor
		// throws on a string it cannot parse, which stops init() here.
		String headerHexColor = SwiftCloudApplication.getInstance().settings.getThemeColor();
		// Example: a theme colour of null or "" makes the header and buttons use the primary
		// colour. A theme colour of "#3366CC" is used as it stands.
		if (headerHexColor == null) {
			headerHexColor = SwiftCloudApplication.getInstance().settings.getPrimaryColor();
		}
		if (headerHexColor.equalsIgnoreCase("")) {
			headerHexColor = SwiftCloudApplication.getInstance().settings.getPrimaryColor();
		}
		// The same colour string is parsed again for the header and for each of the four action
		// buttons.
		headerLayout.setBackgroundColor(Color.parseColor(headerHexColor));
		submitButton.setBackgroundColor(Color.parseColor(headerHexColor));
		searchPostcodeButton.setBackgroundColor(Color.parseColor(headerHexColor));
		collectionSubmitButton.setBackgroundColor(Color.parseColor(headerHexColor));
		collectionSearchPostcodeButton.setBackgroundColor(Color.parseColor(headerHexColor));
		
		// Each field row's background must be a GradientDrawable, or the cast throws.
		// borderDrawable is reused for each row in turn, and each row gets a border as thick as
		// the list_seperator dimension, drawn in the accent colour.
		borderDrawable = (GradientDrawable) postcodeLayout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		borderDrawable = (GradientDrawable) address1Layout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		borderDrawable = (GradientDrawable) addressLine2Layout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		borderDrawable = (GradientDrawable) townLayout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		borderDrawable = (GradientDrawable) countyLayout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		borderDrawable = (GradientDrawable) postcodeBottomLayout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		
		// The six collection rows get the same border as the six delivery rows above.
		borderDrawable = (GradientDrawable) collectionPostcodeLayout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		borderDrawable = (GradientDrawable) collectionAddress1Layout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		borderDrawable = (GradientDrawable) collectionAddressLine2Layout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		borderDrawable = (GradientDrawable) collectionTownLayout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		borderDrawable = (GradientDrawable) collectionCountyLayout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		borderDrawable = (GradientDrawable) collectionPostcodeBottomLayout.getBackground();
		borderDrawable.setStroke((int) getResources().getDimension(R.dimen.list_seperator), Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		
		// Every label and input field uses the typeface from FontManager.
		deliveryTab.setTypeface(FontManager.getInstance().getTypeface());
		titleText.setTypeface(FontManager.getInstance().getTypeface());
		postcodeCheckerText.setTypeface(FontManager.getInstance().getTypeface());
		collectionAddressText.setTypeface(FontManager.getInstance().getTypeface());
		postcodeEdit.setTypeface(FontManager.getInstance().getTypeface());
		address1Edit.setTypeface(FontManager.getInstance().getTypeface());
		addressLine2Edit.setTypeface(FontManager.getInstance().getTypeface());
		townEdit.setTypeface(FontManager.getInstance().getTypeface());
		countyEdit.setTypeface(FontManager.getInstance().getTypeface());
		postcodeBottomEdit.setTypeface(FontManager.getInstance().getTypeface());
		
		collectionPostcodeEdit.setTypeface(FontManager.getInstance().getTypeface());
		collectionAddress1Edit.setTypeface(FontManager.getInstance().getTypeface());
		collectionAddressLine2Edit.setTypeface(FontManager.getInstance().getTypeface());
		collectionTownEdit.setTypeface(FontManager.getInstance().getTypeface());
		collectionCountyEdit.setTypeface(FontManager.getInstance().getTypeface());
		collectionPostcodeBottomEdit.setTypeface(FontManager.getInstance().getTypeface());
		
		// Setting text field to listener
		editTexts[0] = postcodeEdit;
        // Index 0 is the upper delivery postcode field used for searching, and index 5 is the
        // lower one that is submitted.
        editTexts[1] = address1Edit;
        editTexts[2] = addressLine2Edit;
        editTexts[3] = townEdit;
        editTexts[4] = countyEdit;
        editTexts[5] = postcodeBottomEdit;
        editTexts[6] = collectionPostcodeEdit;
        editTexts[7] = collectionAddress1Edit;
        editTexts[8] = collectionAddressLine2Edit;
        editTexts[9] = collectionTownEdit;
        editTexts[10] = collectionCountyEdit;
        editTexts[11] = collectionPostcodeBottomEdit;
        
        // Setting crossbutton list
        clearButtons[0] = postcodeClearButton;
        // Each button goes in the same slot as its field above. A mismatch here would show or hide
        // the wrong button.
        clearButtons[1] = address1ClearButton;
        clearButtons[2] = addressLine2ClearButton;
        clearButtons[3] = townClearButton;
        clearButtons[4] = countyClearButton;
        clearButtons[5] = postcodeBottomClearButton;
        clearButtons[6] = collectionPostcodeClearButton;
        clearButtons[7] = collectionAddress1ClearButton;
        clearButtons[8] = collectionAddressLine2ClearButton;
        clearButtons[9] = collectionTownClearButton;
        clearButtons[10] = collectionCountyClearButton;
        clearButtons[11] = collectionPostcodeBottomClearButton;
        
        // updating clear button
		postcodeEdit.addTextChangedListener(textChangeWatcher);
		// All twelve fields share the single watcher, which depends on the arrays filled just
		// above.
		address1Edit.addTextChangedListener(textChangeWatcher);
		addressLine2Edit.addTextChangedListener(textChangeWatcher);
		townEdit.addTextChangedListener(textChangeWatcher);
		countyEdit.addTextChangedListener(textChangeWatcher);
		postcodeBottomEdit.addTextChangedListener(textChangeWatcher);
		
		collectionPostcodeEdit.addTextChangedListener(textChangeWatcher);
		collectionAddress1Edit.addTextChangedListener(textChangeWatcher);
		collectionAddressLine2Edit.addTextChangedListener(textChangeWatcher);
		collectionTownEdit.addTextChangedListener(textChangeWatcher);
		collectionCountyEdit.addTextChangedListener(textChangeWatcher);
		collectionPostcodeBottomEdit.addTextChangedListener(textChangeWatcher);
		
		// This runs on every layout pass, not once. It keeps the search button as tall as the
		// postcode row after the row is measured, because the height is 0 before layout.
		// Resizing asks for another layout pass, so it resizes only when the row's height changed.
		postcodeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Reads the params on every pass and rewrites them only when the heights differ. This
            // stops the listener from causing endless layout passes.
            @Override
            public void onGlobalLayout() {
            	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchPostcodeButton.getLayoutParams();
            	if (params.height == postcodeLayout.getHeight()) return;
        		params.height = postcodeLayout.getHeight();
				// The button is as wide as the header height and centred on the row's vertical
				// axis.
				params.width = SwiftCloudApplication.getInstance().getHeaderHeight();
				params.gravity = Gravity.CENTER_VERTICAL;
				searchPostcodeButton.setLayoutParams(params);
            }
   });
		
		// The checker link is drawn in the accent colour, like the row borders.
		postcodeCheckerText.setTextColor(Color.parseColor(SwiftCloudApplication.getInstance().getAccentColor()));
		
		// Makes the home button area a square whose side is the header height.
		setLayoutSize(homeButtonLayout);
		
		
		// Tapping the tab text only checks the radio, and the radio's listener does the panel
		// switch.
		deliveryTab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				deliveryRadio.setChecked(true);
			}
		});
		
		// Acts only when this radio becomes checked. It shows the delivery form, hides the
		// collection text and panels, and greys out the collection side.
		deliveryRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(deliveryRadio.isChecked()){
					// Unchecking the collection radio calls its listener, but that listener does
					// nothing because its radio is no longer checked, so the two listeners do not
					// call each other in a loop.
					collectionRadio.setChecked(false);
					deliveryContentContainer.setVisibility(View.VISIBLE);
					collectionContentContainer.setVisibility(View.GONE);
					collectionAddressText.setVisibility(View.GONE);
					collectionMainContainer.setVisibility(View.GONE);
					
					deliveryContainer.setBackgroundColor(Color.WHITE);
					collectionContainer.setBackgroundColor(getResources().getColor(R.color.techsheet_disable));
					collectionMainContainer.setBackgroundColor(getResources().getColor(R.color.techsheet_disable));
				}
			}
		});
		
		collectionTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As with the delivery tab, the radio's listener does the work.
				collectionRadio.setChecked(true);
			}
		});
		
		// In collection mode, both content forms are hidden. Only the collection address text and
		// the main collection container are shown, and the delivery side is greyed out.
		collectionRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (collectionRadio.isChecked()) {
					// Unchecking the delivery radio fires its listener, which returns without
					// doing anything because that radio is no longer checked.
					deliveryRadio.setChecked(false);
					collectionContentContainer.setVisibility(View.GONE);
					deliveryContentContainer.setVisibility(View.GONE);
					collectionAddressText.setVisibility(View.VISIBLE);
					collectionMainContainer.setVisibility(View.VISIBLE);
					
					deliveryContainer.setBackgroundColor(getResources().getColor(R.color.techsheet_disable));
					collectionContainer.setBackgroundColor(Color.WHITE);
					collectionMainContainer.setBackgroundColor(Color.WHITE);
				}
			}
		});
		// Sets the starting mode. If the radio was not already checked, this fires the listener
		// above, so the collection panel shows before the defaults reply arrives.
		collectionRadio.setChecked(true);
		
		// Called last, so every view the defaults reply writes to is already bound.
		loadDefaults();
	}
	
	/**
	 * The tag passed to ServiceTask is what routes the reply in onSuccess, so it must match the
	 * string tested there.
	 */
	public void checkPostcode(String postcodeToCheck){
		// Shows the progress dialog first; onSuccess or onError hides it when the reply comes.
		showProgress();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Every request in this class sends the same three keys: p_module names the service,
		// p_usr_id carries the current user, and p_msg carries the body built by MessageBuilder.
		params.add(new BasicNameValuePair("p_module", "PostCodeChecker"));
		params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
		params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildPostcodeChecker(postcodeToCheck)));
		new ServiceTask(context, params, "PostCodeChecker").execute();
	}
	
	/**
	 * A failed checker, submit or defaults request only takes the progress dialog down.
	 */
	@Override
	public void onError(String tag, Exception ex) {
		hideProgress();
	}

	/**
	 * Hides the progress dialog, then picks a branch by tag. A null response or an unrecognised
	 * tag leaves the screen unchanged apart from the hidden dialog.
	 */
	@Override
	public void onSuccess(String tag, Object response, ArrayList<?> dataList) {
		hideProgress();
		if(tag.equals("PostCodeChecker") && response != null){
			PostcodeResponse postcodeResponse = (PostcodeResponse) response;
			
			// Shows the result message, or the error message when the result message is null or
			// empty.
			String messageToShow = TextUtils.isEmpty(postcodeResponse.getResultMessage()) ? postcodeResponse.getErrorMessage() : postcodeResponse.getResultMessage();
			
			// The OK button only closes the message, and the checker dialog is already gone.
			new MessageDialog(context, "PostCode Checker", messageToShow, getString(R.string.button_ok),"","",new DialogCallback() {
				
				@Override
				public void onPositiveClick(String tag, String message) {
				}
				
				@Override
				public void onNegativeClick(String tag, String message) {
					
				}
			});
		}
		else if(tag.equalsIgnoreCase("SubmitDeliveryCollection") && response != null){
			BasketResponse basketResponse = (BasketResponse) response;
			// Any casing of "Ok" counts as success. An empty message is replaced with a fixed
			// success text, and pressing OK closes this screen.
			if(basketResponse.getStatus().equalsIgnoreCase("Ok")){
				if(basketResponse.getMessage().isEmpty()){
					basketResponse.setMessage("Address added successfully");
				}
				new MessageDialog(context, getString(R.string.app_name), basketResponse.getMessage(), getString(R.string.button_ok),"","",new DialogCallback() {
					
					@Override
					public void onPositiveClick(String tag, String message) {
						finish();
					}
					
					@Override
					public void onNegativeClick(String tag, String message) {
						
					}
				});
			}
			else{
				// Any other status shows the server's message only when it is non-empty, and the
				// screen stays open so the user can try again.
				if(!basketResponse.getMessage().isEmpty()){
					new MessageDialog(context, getString(R.string.app_name), basketResponse.getMessage(), getString(R.string.button_ok),"","",new DialogCallback() {
						
						@Override
						public void onPositiveClick(String tag, String message) {
							
						}
						
						@Override
						public void onNegativeClick(String tag, String message) {
							
						}
					});
				}
			}
		}
		else if(tag.equals("GetDcDefaults") && response != null){
			// Each delivery field is set only when its default is non-empty, so existing text is
			// not cleared by an empty value.
			DefaultsResponse dcResponse = (DefaultsResponse) response;
			if(!TextUtils.isEmpty(dcResponse.getAddressLine1())){
				address1Edit.setText(dcResponse.getAddressLine1());
			}
			if(!TextUtils.isEmpty(dcResponse.getAddressLine2())){
				addressLine2Edit.setText(dcResponse.getAddressLine2());
			} 
			if(!TextUtils.isEmpty(dcResponse.getTown())){
				townEdit.setText(dcResponse.getTown());
			} 
			if(!TextUtils.isEmpty(dcResponse.getCounty())){
				countyEdit.setText(dcResponse.getCounty());
			}
			
			if(!TextUtils.isEmpty(dcResponse.getCollectionAddress())){
				// From API 24 the flagged form of fromHtml is used and its styled text is kept.
				// Older versions use the one-argument form, and toString turns the result into
				// plain text, which drops the styling.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					collectionAddressText.setText(Html.fromHtml(dcResponse.getCollectionAddress(), Html.FROM_HTML_MODE_LEGACY));
				} else {
					collectionAddressText.setText(Html.fromHtml(dcResponse.getCollectionAddress()).toString());
				}
			} 
			// The default postcode goes into the lower postcode field, which is the one
			// submitDelivery reads, not into the upper search field.
			if(!TextUtils.isEmpty(dcResponse.getPostcode())){
				postcodeBottomEdit.setText(dcResponse.getPostcode());
			}
			// A type of "C" in any case selects collection. Anything else, including null or
			// empty, selects delivery, and the radio listeners then switch the panels.
			if(!TextUtils.isEmpty(dcResponse.getDefaultType()) && dcResponse.getDefaultType().equalsIgnoreCase("C")){
				collectionRadio.setChecked(true);
			}
			else{
				deliveryRadio.setChecked(true);
			}
		}
	}
	
	/**
	 * Posts the address under the SubmitDeliveryCollection tag. isDelivery is true for delivery and
	 * false for collection, as the two callers pass it.
	 */
	public void submitDeliveryCollection(String address1, String address2, String city, String state, String postCode, boolean isDelivery){
		// The progress dialog is hidden by onSuccess or onError when the reply arrives.
		showProgress();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("p_module", "SubmitDeliveryCollection"));
		params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
		params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildDeliveryCollection(address1, address2, city, state, postCode, isDelivery)));
		// onSuccess handles the reply under this tag, matching it without regard to case.
		new ServiceTask(context, params, "SubmitDeliveryCollection").execute();
	}
	
	/**
	 * Requests the saved defaults for this screen, with a body built from no arguments. Its reply
	 * fills the delivery fields and chooses the mode in onSuccess. An error while building or
	 * starting the request is printed.
	 */
	private void loadDefaults(){
		try{
			showProgress();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("p_module", "GetDcDefaults"));
			params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
			params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildDcDefaults()));
			new ServiceTask(context, params, "GetDcDefaults").execute();
		}
		catch (Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Runs a postcode lookup with its own listener, so the reply does not reach the activity's
	 * onSuccess. isDelivery chooses which set of fields is filled.
	 */
	private void searchPostcode(String postcode, String building, final boolean isDelivery){
		// Shown here and hidden in both callbacks of the listener below.
		showProgress();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("p_module", "PostCodeSearch"));
		params.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
		// Both callers in click pass an empty building value, so only the postcode narrows the
		// search.
		params.add(new BasicNameValuePair("p_msg", MessageBuilder.buildPostcodeSearch(postcode, building)));
		new ServiceTask(context, params, "PostCodeSearch", new ApiResponseListener() {
			
			@Override
			public void onError(String tag, Exception ex) {
				hideProgress();
			}
			
			@Override
			public void onSuccess(String tag, Object response,final ArrayList<?> dataList) {
				hideProgress();
				// A null list shows a notice that no address was found. An empty but non-null list
				// matches none of the branches, so nothing is shown.
				if(dataList == null){
					new MessageDialog(context, "Search", "No address found", "Ok", "","",new DialogCallback() {
						
						@Override
						public void onPositiveClick(String tag, String message) {
						}
						
						@Override
						public void onNegativeClick(String tag, String message) {
							
						}
					});
				}
				else if(dataList.size() == 1){
					// For a single hit, only non-null parts are copied into the fields.
					final AddressItem addressItem = (AddressItem) dataList.get(0);
					
					// For each part, isDelivery picks the delivery field or its collection
					// counterpart, so one search routine serves both forms.
					if(addressItem != null){
						final String addressLine1 = addressItem.getAddressLine1();
						final String addressLine2 = addressItem.getAddressLine2();
						final String town = addressItem.getTown();
						final String county = addressItem.getCounty();
						final String postCode = addressItem.getPostcode();
						
						if(addressLine1 != null){
							if(isDelivery){
								address1Edit.setText(addressLine1);
							}
							else{
								collectionAddress1Edit.setText(addressLine1);
							}
						}
						
						if(addressLine2 != null){
							if(isDelivery){
								addressLine2Edit.setText(addressLine2);
							}
							else{
								collectionAddressLine2Edit.setText(addressLine2);
							}
						}
						
						if(town != null){
							if(isDelivery){
								townEdit.setText(town);
							}
							else{
								collectionTownEdit.setText(town);
							}
						}
						
						if(county != null){
							if(isDelivery){
								countyEdit.setText(county);
							}
							else{
								collectionCountyEdit.setText(county);
							}
						}
						
						// As in the picker case, a collection postcode goes to
						// collectionPostcodeBottomEdit.
						if(postCode != null){
							// The postcode fills the lower postcode field and leaves the search
							// field as the user typed it.
							if(isDelivery){
								postcodeBottomEdit.setText(postCode);
							}
							else{
								collectionPostcodeBottomEdit.setText(postCode);
							}
						}
					}
				}
				else if(dataList.size() > 1){
					// More than one hit opens a picker, and the fields are filled only when it
					// closes.
					final AddressPickerDialog addressPicker = new AddressPickerDialog(context, (ArrayList<AddressItem>)dataList);
					addressPicker.show();
					addressPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							// The fields are filled only if the picker reports a selection.
							// selectedIndex points into the same dataList passed to the picker,
							// and closing without a choice leaves the fields unchanged.
							if(addressPicker.selected){
								AddressItem addressItem = (AddressItem) dataList.get(addressPicker.selectedIndex);
								if(addressItem != null){
									final String addressLine1 = addressItem.getAddressLine1();
									final String addressLine2 = addressItem.getAddressLine2();
									final String town = addressItem.getTown();
									final String county = addressItem.getCounty();
									final String postCode = addressItem.getPostcode();
									
									if(addressLine1 != null){
										if(isDelivery){
											address1Edit.setText(addressLine1);
										}
										else{
											collectionAddress1Edit.setText(addressLine1);
										}
									}
									
									if(addressLine2 != null){
										if(isDelivery){
											addressLine2Edit.setText(addressLine2);
										}
										else{
											collectionAddressLine2Edit.setText(addressLine2);
										}
									}
									
									if(town != null){
										if(isDelivery){
											townEdit.setText(town);
										}
										else{
											collectionTownEdit.setText(town);
										}
									}
									
									if(county != null){
										if(isDelivery){
											countyEdit.setText(county);
										}
										else{
											collectionCountyEdit.setText(county);
										}
									}
									
									// As in the single-hit case, a null postcode leaves the field
									// unchanged.
									if(postCode != null){
										if(isDelivery){
											postcodeBottomEdit.setText(postCode);
										}
										else{
											collectionPostcodeBottomEdit.setText(postCode);
										}
									}
								}
							}
						}
					});
				}
			}
		}).execute();
	}
	
	/**
	 * The dialog is shown only if it is not already showing, so overlapping requests share one
	 * dialog, and the first reply to arrive hides it for all of them.
	 */
	public void showProgress(){
		if(progressDialog != null && !progressDialog.isShowing()){
			progressDialog.show();
		}
	}
	
	/**
	 * Dismisses the dialog only if it exists and is showing. Any error from dismissing is printed
	 * and ignored.
	 */
	public void hideProgress(){
		try{
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Handles a click by the view's id, one case per control. Home closes the screen, the checker
	 * text opens the postcode dialog, the search buttons start a lookup, the submit buttons send
	 * the form, and each delivery clear button empties its field.
	 */
	public void click(View view){
		switch (view.getId()) {
		case R.id.relHomeButton:
			finish();
			break;
		case R.id.txtPostcodeChecker:
			showPostcodeChecker();
			break;
		case R.id.btnSearchPostcode:
			// The delivery search reads the upper postcode field with surrounding spaces trimmed.
			// For example, "  " trims to "" and no request is sent.
			String postCode = postcodeEdit.getText().toString().trim();
			if(postCode .equalsIgnoreCase("")){
				return;
			}
			// true sends the results to the delivery fields.
			searchPostcode(postCode,"",true);
			break;
		case R.id.btnCollectionSearchPostcode:
			// The collection search reads collectionPostcodeEdit. An empty trimmed value sends no
			// request.
			postCode = collectionPostcodeEdit.getText().toString().trim();
			if(postCode.equalsIgnoreCase("")){
				return;
			}
			searchPostcode(postCode,"",false);
			break;
		case R.id.btnSubmit:
			submitDelivery();
			break;
		case R.id.btnCollectionSubmit:
			submitCollection();
			break;
		case R.id.ibtnPostcode:
			// Emptying the field fires the shared watcher, which hides this clear button.
			postcodeEdit.setText("");
			break;
		case R.id.ibtnAddress1:
			address1Edit.setText("");
			break;
		case R.id.ibtnAddressLine2:
			addressLine2Edit.setText("");
			break;
		case R.id.ibtnTown:
			townEdit.setText("");
			break;
		case R.id.ibtnCounty:
			countyEdit.setText("");
			break;
		case R.id.ibtnPostcodebottom:
			postcodeBottomEdit.setText("");
			break;
		default:
			break;
		}
	}
	
	public void submitDelivery(){
		try{
			boolean hasEmptyField = false;
			
			// The text is not trimmed here, so a field that holds only spaces counts as filled.
			if (TextUtils.isEmpty(postcodeBottomEdit.getText().toString())) {
				hasEmptyField = true;
				postcodeBottomEdit.setError(getString(R.string.enter_post_code));
			}
			if (TextUtils.isEmpty(address1Edit.getText().toString())) {
				hasEmptyField = true;
				address1Edit.setError(getString(R.string.enter_address_line_1));
			}
			if (TextUtils.isEmpty(townEdit.getText().toString())) {
				hasEmptyField = true;
				townEdit.setError(getString(R.string.enter_city));
			}
			if (TextUtils.isEmpty(countyEdit.getText().toString())) {
				hasEmptyField = true;
				countyEdit.setError(getString(R.string.enter_county));
			}
			
			
			if(!hasEmptyField){
				// The postcode submitted comes from the lower field, the one that searches and
				// defaults fill, and true marks the request as a delivery.
				submitDeliveryCollection(address1Edit.getText().toString(), addressLine2Edit.getText().toString(), townEdit.getText().toString(), countyEdit.getText().toString(), postcodeBottomEdit.getText().toString(), true);
			}
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	public void submitCollection(){
		// Any error raised while sending is printed, and the screen stays as it is.
		try{
			// Collection submits no address, only isDelivery false.
			submitDeliveryCollection(null, null, null, null, null, false);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}
	
}
