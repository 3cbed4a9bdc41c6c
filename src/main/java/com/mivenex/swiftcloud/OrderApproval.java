/*
 * Runs the order approval screen for one supplier's checkout. It reads a SupplierCheckout and its
 * index from the starting intent, shows the supplier name and the current delivery option or date,
 * and collects a PO number and notes for a SubmitPOAuth request. Tapping the delivery message
 * calls loadDeliveryDates. Depending on the delivery mode in the response, that either opens
 * DeliveryOptionsFragment or a date picker bounded by the server's dates, with gaps disabled. A
 * picked date then goes through onDateSet to updateSupplierBasket and loadCheckoutSummary, which
 * replaces checkout and refreshes the label. Every request shows the shared loading dialog and
 * hides it in both callbacks, and all of this needs initViews to have run first.
 */
package com.mivenex.swiftcloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivenex.profast.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiResponseListener;
import unnamed.BasketResponse;
import unnamed.CheckoutSummaryResponse;
import unnamed.DatePickerFragment;
import unnamed.DeliveryAddress;
import unnamed.DeliveryDatesResponse;
import unnamed.DeliveryOptionsFragment;
import unnamed.DialogCallback;
import unnamed.FieldBinder;
import unnamed.FontManager;
import unnamed.LoadingDialog;
import unnamed.MessageBuilder;
import unnamed.MessageDialog;
import unnamed.ServiceTask;
import unnamed.SupplierCheckout;
import android.support.v4.app.FragmentTransaction;

/**
 * Implements OnDateSetListener because showDatePicker passes this activity to the picker, which
 * reports the chosen day back through onDateSet.
 */
public class OrderApproval extends FragmentActivity implements DatePickerFragment.OnDateSetListener {
    private Activity activity;

    private RelativeLayout headerLayout, homeButtonLayout, basketCountLayout, mainContainer, poNumberLayout, notesLayout, deliveryDateLayout;
    private TextView titleText, basketCountText, arrowDeliveryText, estimatedDeliveryText;
    private ImageView basketImage;
    private ImageButton poNumberButton, notesButton;
    private EditText poNumberEdit, notesEdit;

    private Button submitButton;

    /**
     * Starts as the intent's "checkoutbean" extra and is replaced by the matching supplier from
     * each successful CheckoutSummary response, so later requests use the refreshed account,
     * supplier and basket keys.
     */
    private SupplierCheckout checkout;
    /**
     * Position of this supplier in the CheckoutSummary supplier list, taken from the
     * "supplierindex" extra with a default of 0.
     */
    private int supplierIndex;

    /**
     * Prefix written before the green option code or date in estimatedDeliveryText, both in
     * initViews and after a summary refresh.
     */
    private String deliveryLabel = "Delivery";

    /* for showing Loading*/
    private LoadingDialog loadingDialog;

    /**
     * Set from the ListDeliveryAddresses response list, and null until that request succeeds.
     */
    private ArrayList<DeliveryAddress> deliveryAddresses;

    /**
     * deliveryMode is empty until a DeliveryDates response with status Ok sets it, and it decides
     * whether updateSupplierBasket sends a date. selectedDate, firstDate and lastDate hold strings
     * in dateFormat's form.
     */
    private String deliveryMode = "", selectedDate, firstDate, lastDate;
    /**
     * Days inside the first-to-last span that the server did not offer; showDatePicker turns each
     * one into a disabled picker day.
     */
    private ArrayList<String> missingDates = new ArrayList<>();

    /**
     * Created on the first showDatePicker call and re-initialised on later calls instead of being
     * built again.
     */
    private DatePickerFragment datePickerDialog;
    /**
     * Every date string passed between the server, the picker and the basket update uses this
     * pattern with English month names, e.g. "05 March 2024", whatever the device's language. A
     * string in any other form makes parse throw.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy", Locale.ENGLISH);

    /**
     * editTexts and clearButtons are parallel arrays: index 0 is the PO number field and its clear
     * button, and index 1 is the notes field and its button. The text watcher relies on the shared
     * index.
     */
    private EditText[] editTexts = new EditText[2];
    private ImageButton[] clearButtons = new ImageButton[2];

    /**
     * Called from onCreate only after FieldBinder.isReady passes. Every view and the checkout
     * field are assigned here, so nothing else in the class works if this is skipped.
     */
    protected void initViews() {
        activity = this;

        loadingDialog = new LoadingDialog(activity);

        headerLayout = (RelativeLayout) findViewById(R.id.relHeader);
        homeButtonLayout = (RelativeLayout) findViewById(R.id.relHomeButton);
        basketCountLayout = (RelativeLayout) findViewById(R.id.relBasketCount);
        mainContainer = (RelativeLayout) findViewById(R.id.relMainContainer);
        poNumberLayout = (RelativeLayout) findViewById(R.id.relPONumber);
        notesLayout = (RelativeLayout) findViewById(R.id.relNotes);
        deliveryDateLayout = (RelativeLayout) findViewById(R.id.relDeliveryDateMessage);

        titleText = (TextView) findViewById(R.id.txtOrderApproval);
        basketCountText = (TextView) findViewById(R.id.txtBasket);
        arrowDeliveryText = (TextView) findViewById(R.id.txtArrowDelivery);
        estimatedDeliveryText = (TextView) findViewById(R.id.txtEstimatedDelivery);

        basketImage = (ImageView) findViewById(R.id.imgBasket);
        poNumberButton = (ImageButton) findViewById(R.id.ibtnRelPONumber);
        notesButton = (ImageButton) findViewById(R.id.ibtnNotes);

        poNumberEdit = (EditText) findViewById(R.id.edtPONumber);
        notesEdit = (EditText) findViewById(R.id.edtNotes);

        submitButton = (Button) findViewById(R.id.btnSubmit);

        // Set Font
        titleText.setTypeface(FontManager.getInstance().getTypeface());
        basketCountText.setTypeface(FontManager.getInstance().getTypeface());
        arrowDeliveryText.setTypeface(FontManager.getInstance().getTypeface());
        estimatedDeliveryText.setTypeface(FontManager.getInstance().getTypeface());
        submitButton.setTypeface(FontManager.getInstance().getTypeface());

        // Color.parseColor throws if the stored theme colour is not a parsable colour string.
        headerLayout.setBackgroundColor(Color.parseColor(SwiftCloudApplication.getInstance().getThemeColor()));

        // Both header buttons become squares of the application's header height, for example 48 by
        // 48 if getHeaderHeight returns 48.
        setSquareSize(homeButtonLayout);
        setSquareSize(basketCountLayout);

        // The starting intent must carry a SupplierCheckout under "checkoutbean", because
        // getSupplierName and getDeliveryType are called on it with no null check.
        checkout = (SupplierCheckout) getIntent().getSerializableExtra("checkoutbean");
        supplierIndex = getIntent().getIntExtra("supplierindex", 0);

        if (!TextUtils.isEmpty(checkout.getSupplierName()))
            titleText.setText(checkout.getSupplierName());

        editTexts[0] = poNumberEdit;
        editTexts[1] = notesEdit;

        clearButtons[0] = poNumberButton;
        clearButtons[1] = notesButton;

        for (EditText editText : editTexts)
            editText.addTextChangedListener(textWatcher);

        // Delivery type "O", compared ignoring case, shows the option code in green; any other
        // type shows the delivery date instead.
        if (checkout.getDeliveryType().equalsIgnoreCase("O"))
            estimatedDeliveryText.setText(Html.fromHtml(deliveryLabel + "&nbsp;&nbsp;" + "<font color=\"#35B44B\">" + checkout.getOptionCode() + "</font>" + "<font color=\"#c1c1c1\">" + "  " + "</font>"));
        else
            estimatedDeliveryText.setText(Html.fromHtml(deliveryLabel + "&nbsp;&nbsp;" + "<font color=\"#35B44B\">" + checkout.getDeliveryDate() + "</font>" + "<font color=\"#c1c1c1\">" + "  " + "</font>"));
    }

    /**
     * A single watcher is shared by both fields. Only onTextChanged does any work: it shows or
     * hides the matching clear button and clears that field's error.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            for (int j = 0; j < editTexts.length; j++) {
                // The callback does not say which field fired, so the field is found by comparing
                // the hash code of the changed text with each field's current text. The loop stops
                // at the first match.
                if (charSequence.hashCode() == editTexts[j].getText().hashCode()) {
                    updateClearButton(editTexts[j], clearButtons[j], charSequence);
                    break;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Shows the clear button while the text has at least one character and hides it when the field
     * becomes empty. It also removes any validation error that submitPurchaseOrder set on the
     * field.
     */
    private void updateClearButton(EditText editText, ImageButton clearButton, CharSequence editable) {

        if (editText == null || clearButton == null)
            return;

        clearButton.setVisibility(editable.length() > 0 ? View.VISIBLE : View.GONE);
        editText.setError(null);
    }

    /**
     * Builds a date from the picker's year, month and day on top of the current time, stores it as
     * selectedDate in dateFormat's form, and sends it to the server through updateSupplierBasket.
     * The month goes straight into Calendar.MONTH, so it is zero-based.
     */
    @Override
    public void onDateSet(DatePickerFragment view, int year, int month, int day) {

        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            Date date = calendar.getTime();
            selectedDate = dateFormat.format(date);

            updateSupplierBasket();

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * All three arguments must be in dateFormat's form. The method returns without showing
     * anything if either bound is empty. The picker opens on defaultDate when one is given, and
     * otherwise on the start date.
     */
    public void showDatePicker(String firstDate, String lastDate, String defaultDate) {
        try {
            if (TextUtils.isEmpty(firstDate) || TextUtils.isEmpty(lastDate))
                return;
            int day, month, year;
            Date startDate = dateFormat.parse(firstDate);
            Date endDate = dateFormat.parse(lastDate);

            if (!TextUtils.isEmpty(defaultDate)) {
                Date selectedDate = dateFormat.parse(defaultDate);

                // Calendar.MONTH is zero-based, which is the same convention onDateSet receives
                // back from the picker.
                Calendar cal = Calendar.getInstance();
                cal.setTime(selectedDate);
                day = cal.get(Calendar.DAY_OF_MONTH);
                month = cal.get(Calendar.MONTH);
                year = cal.get(Calendar.YEAR);
            } else {
                Calendar cal = Calendar.getInstance();
                cal.setTime(startDate);
                day = cal.get(Calendar.DAY_OF_MONTH);
                month = cal.get(Calendar.MONTH);
                year = cal.get(Calendar.YEAR);
            }

            String title = SwiftCloudApplication.getInstance().settings.getDeliveryDateTitle();
            if (datePickerDialog == null)
                datePickerDialog = DatePickerFragment.newInstance(this, year, month, day);
            else
                datePickerDialog.initialize(this, year, month, day);

            datePickerDialog.setVibrate(false);

            Calendar maxDate = Calendar.getInstance();
            maxDate.setTime(endDate);
            // The picker is limited to the span from firstDate to lastDate, both ends included as
            // days.
            datePickerDialog.setMaxDate(maxDate);

            Calendar minDate = Calendar.getInstance();
            minDate.setTime(startDate);
            datePickerDialog.setMinDate(minDate);
            datePickerDialog.setTitle(title);

            // Each entry of missingDates becomes one disabled day, so the array is empty when
            // every day of the span is offered or after a range response cleared the list.
            Calendar[] disabledDates = new Calendar[missingDates.size()];
            for (int i = 0; i < missingDates.size(); i++) {

                Date d = dateFormat.parse(missingDates.get(i));
                Calendar disabledCal = Calendar.getInstance();
                disabledCal.setTime(d);
                disabledDates[i] = disabledCal;
            }

            datePickerDialog.setDisabledDays(disabledDates);
            datePickerDialog.show(this.getFragmentManager(), "Datepickerdialog");

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Get Delivery Dates
    public void loadDeliveryDates() {

        try {

            showProgress();
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("p_module", "DeliveryDates"));
            nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
            nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildDeliveryDates(checkout.getAccountId(), checkout.getSupplierId())));

            new ServiceTask(activity, nameValuePairs, "DeliveryDates", new ApiResponseListener() {
                @Override
                public void onError(String tag, Exception e) {
                    hideProgress();
                }

                @Override
                public void onSuccess(String tag, Object responseObject, ArrayList<?> responseList) {
                    // loadDeliveryAddresses shows the progress dialog again for its own request.
                    hideProgress();

                    if (responseObject != null) {
                        try {
                            DeliveryDatesResponse datesResponse = (DeliveryDatesResponse) responseObject;

                            // Any status other than "Ok" shows the server's message.
                            if (datesResponse.getStatus().equalsIgnoreCase("Ok")) {

                                // Stored before branching, because updateSupplierBasket later
                                // reads it to decide whether a date is sent.
                                deliveryMode = datesResponse.getDeliveryMode();

                                // The options fragment replaces the content of R.id.frame and is
                                // added to the back stack, so Back returns to this screen. Its
                                // arguments carry the current option code, the date and the whole
                                // checkout, with purpose "dateUpdate".
                                if (datesResponse.getDeliveryMode().equalsIgnoreCase("Delivery Options")) {
                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                    ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                    DeliveryOptionsFragment fragment = new DeliveryOptionsFragment();
                                    Bundle b = new Bundle();
                                    b.putString("optionCode", checkout.getOptionCode());
                                    b.putString("deliveryDate", checkout.getDeliveryDate());
                                    b.putString("purpose", "dateUpdate");
                                    b.putSerializable("obj", checkout);
                                    fragment.setArguments(b);
                                    ft.replace(R.id.frame, fragment);
                                    ft.addToBackStack(null);
                                    ft.commit();

                                } else if (datesResponse.getDeliveryMode().equalsIgnoreCase("Delivery Dates")) {

                                    // A range flag of "N", compared ignoring case, takes the
                                    // explicit-list path; any other value takes the range path.
                                    if (datesResponse.getRangeFlag().equalsIgnoreCase("N")) {

                                        ArrayList<String> list = datesResponse.getAvailableDates();
                                        // A null or empty list shows no picker, but
                                        // loadDeliveryAddresses still runs afterwards.
                                        if (list != null && list.size() > 0) {

                                            // The list is taken as ordered: its first and last
                                            // entries become the picker's bounds and the ends of
                                            // the gap scan.
                                            firstDate = list.get(0);
                                            lastDate = list.get(list.size() - 1);

                                            // The basket's current date is used as the picker's
                                            // default. Hyphens become spaces so that a
                                            // "dd-MMMM-yyyy" style value matches dateFormat's "dd
                                            // MMMM yyyy".
                                            selectedDate = checkout.getDeliveryDate();

                                            try {
                                                if (!TextUtils.isEmpty(selectedDate))
                                                    selectedDate = selectedDate.replace("-", " ");
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }

                                            // Cleared before the scan so that gaps from an earlier
                                            // response do not stay disabled.
                                            missingDates.clear();

                                            Date date = dateFormat.parse(firstDate);
                                            Date endDate = dateFormat.parse(lastDate);

                                            // Collect every day between the first and last date that is not in the list
                                            String displayDate = firstDate;
                                            // Steps one 24-hour period at a time from firstDate
                                            // and stops when the formatted day equals lastDate
                                            // ignoring case, so lastDate must be in dateFormat's
                                            // exact form. For example, if the list holds days 1, 2
                                            // and 4 of one month, the loop visits days 2, 3 and 4,
                                            // and only day 3 is added.
                                            while (!displayDate.equalsIgnoreCase(lastDate)) {
                                                date = new Date(date.getTime() + (1000 * 60 * 60 * 24));
                                                displayDate = dateFormat.format(date);
                                                if (!list.contains(displayDate))
                                                    missingDates.add(displayDate);
                                            }

                                            for (int i = 0; i < missingDates.size(); i++)
                                                Log.e("Missing Date", "Missing Date-->" + missingDates.get(i));

                                            if (!TextUtils.isEmpty(selectedDate))
                                                showDatePicker(firstDate, lastDate, selectedDate);
                                            else
                                                showDatePicker(firstDate, lastDate, firstDate);

                                        }
                                    } else {

                                        // In range mode every day of the range may be chosen, so
                                        // no day stays disabled from an earlier list response. An
                                        // empty range list would throw on get(0), which the outer
                                        // catch logs.
                                        missingDates.clear();
                                        // selectedDate is not read from the checkout on this path.
                                        // The picker opens on whatever an earlier list response or
                                        // pick left there, or on firstDate if that is empty.
                                        ArrayList<String> list = datesResponse.getDateRange();
                                        if (list != null) {
                                            firstDate = list.get(0);
                                            lastDate = list.get(list.size() - 1);

                                            if (!TextUtils.isEmpty(selectedDate))
                                                showDatePicker(firstDate, lastDate, selectedDate);
                                            else
                                                showDatePicker(firstDate, lastDate, firstDate);
                                        }
                                    }
                                }

                                // Runs after either delivery branch, so the addresses request is
                                // already in flight while the fragment or the picker is on screen.
                                loadDeliveryAddresses();

                            } else {
                                // Any status other than Ok shows the server's title and message
                                // with a single OK button, and no addresses are loaded.
                                new MessageDialog(activity, datesResponse.getTitle(), datesResponse.getMessage(), getString(R.string.button_ok), "", "");
                            }

                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }

                }
            }).execute();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Load Delivery Addresses
    private void loadDeliveryAddresses() {
        showProgress();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("p_module", "ListDeliveryAddresses"));
        nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildListDeliveryAddresses(checkout.getAccountId(), checkout.getSupplierId())));

        new ServiceTask(activity, nameValuePairs, "ListDeliveryAddresses", new ApiResponseListener() {
            @Override
            public void onError(String tag, Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String tag, Object responseObject, ArrayList<?> responseList) {
                hideProgress();
                // The cast is unchecked, so the list is assumed to hold DeliveryAddress items.
                deliveryAddresses = (ArrayList<DeliveryAddress>) responseList;
            }
        }).execute();
    }

    // Update Supplier Basket Delivery Details
    private void updateSupplierBasket() {
        String actionKey = checkout.getActionKey();
        String deliveryKey = checkout.getDeliveryKey();
        String price = checkout.getPrice();
        String quantity = checkout.getQuantity();
        String postageKey = checkout.getPostageKey();
        String voucherCode = checkout.getVoucherCode();
        String productPromotionCode = checkout.getProductPromotionCode();
        String supportingOrderCategories = checkout.getSupportingOrderCategories();
        String hiddenPrices = checkout.getHiddenPrices();
        String orderRef = checkout.getOrderRef();
        String deliveryAddressCode = checkout.getDeliveryAddressCode();
        String deliveryDate = "", deliveryAddress = "";

        // deliveryDate is sent as selectedDate only when the mode is "Delivery Dates" and a date
        // has been chosen. In "Delivery Options" mode, or before any DeliveryDates response, it
        // goes out empty. deliveryAddress is always sent empty.
        if (!deliveryMode.equalsIgnoreCase("Delivery Options")) {

            if (deliveryMode.equalsIgnoreCase("Delivery Dates")) {
                if (!TextUtils.isEmpty(selectedDate))
                    deliveryDate = selectedDate;
            }
        }

        showProgress();
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("p_module", "UpdateSupplierBasket"));
        nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        // MessageBuilder takes these values by position, so their order must stay as it is.
        nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildUpdateSupplierBasket(checkout.getSupplierId(), actionKey, deliveryKey, price, quantity, postageKey, voucherCode, productPromotionCode, "", deliveryDate, supportingOrderCategories, hiddenPrices, orderRef, deliveryAddress, deliveryAddressCode, "", "", null, null, null)));

        new ServiceTask(activity, nameValuePairs, "UpdateSupplierBasket", new ApiResponseListener() {
            @Override
            public void onError(String tag, Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String tag, Object responseObject, ArrayList<?> responseList) {

                hideProgress();

                if (responseObject != null) {
                    SupplierCheckout result = (SupplierCheckout) responseObject;

                    if (result != null) {
                        // Ok moves on to the summary. "Fail" shows the server's dialog with its
                        // own button texts, whose callbacks do nothing. Any other status leaves
                        // the screen unchanged.
                        if (result.getStatus().equalsIgnoreCase("Ok")) {
                            loadCheckoutSummary();

                        } else if (result.getStatus().equalsIgnoreCase("Fail")) {

                            new MessageDialog(activity, result.getTitle(), result.getMessage(), result.getPositiveButton(), result.getNegativeButton(), "", new DialogCallback() {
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
            }
        }).execute();
    }

    // Checkout Summary
    private void loadCheckoutSummary() {
        // The dialog was just hidden by updateSupplierBasket's callback, so in that flow this
        // shows it again for the summary request.
        if (loadingDialog != null) {
            if (!loadingDialog.isShowing())
                showProgress();
        } else {
            showProgress();
        }
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("p_module", "CheckoutSummary"));
        nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
        nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildCheckoutSummary()));

        new ServiceTask(activity, nameValuePairs, "CheckoutSummary", new ApiResponseListener() {
            @Override
            public void onError(String tag, Exception e) {
                hideProgress();
            }

            @Override
            public void onSuccess(String tag, Object responseObject, ArrayList<?> responseList) {
                hideProgress();

                if (responseObject != null) {
                    CheckoutSummaryResponse result = (CheckoutSummaryResponse) responseObject;

                    if (result != null) {
                        if (result.getStatus().equalsIgnoreCase("Ok")) {
                            ArrayList<SupplierCheckout> list = result.getSuppliers();
                            // If the summary holds fewer suppliers than supplierIndex + 1, the old
                            // checkout and label are kept.
                            if (supplierIndex < list.size()) {
                                checkout = list.get(supplierIndex);

                                // This always shows the delivery date, even for a checkout whose
                                // type is "O".
                                estimatedDeliveryText.setText(Html.fromHtml(deliveryLabel + "&nbsp;&nbsp;" + "<font color=\"#35B44B\">" + checkout.getDeliveryDate() + "</font>" + "<font color=\"#c1c1c1\">" + "  " + "</font>"));
                            }

                        } else {
                            // A non-Ok status shows the server's title, message and button text;
                            // both dialog callbacks do nothing.
                            new MessageDialog(activity, result.getTitle(), result.getMessage(), result.getButtonText(), "", "", new DialogCallback() {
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
            }
        }).execute();
    }


    /**
     * Makes the header button exactly getHeaderHeight() square. The layout must already have
     * RelativeLayout params, or the cast throws.
     */
    private void setSquareSize(RelativeLayout layout) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        params.height = SwiftCloudApplication.getInstance().getHeaderHeight();
        params.width = SwiftCloudApplication.getInstance().getHeaderHeight();
        layout.setLayoutParams(params);
    }

    /**
     * Shows the basket count badge unless the count is null or "0". For example, "3" shows a badge
     * reading 3.
     */
    private void updateBasketCount() {
        String count = SwiftCloudApplication.getInstance().getBasketCount();
        if (count != null && !count.equalsIgnoreCase("0")) {
            basketCountText.setVisibility(View.VISIBLE);
            basketCountText.setText(count);

            try {
                // The badge is tinted only when a badge colour is set. Its background must be a
                // GradientDrawable, and a wrong type or an unparsable colour is caught and logged,
                // leaving the default tint.
                if (SwiftCloudApplication.getInstance().badgeColor != null && !TextUtils.isEmpty(SwiftCloudApplication.getInstance().badgeColor)) {
                    GradientDrawable shape = (GradientDrawable) basketCountText.getBackground();
                    shape.setColor(Color.parseColor(SwiftCloudApplication.getInstance().badgeColor));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            basketCountText.setVisibility(View.GONE);
        }
    }

    // Submit Purchase Order
    public void submitPurchaseOrder() {

        try {
            if (TextUtils.isEmpty(poNumberEdit.getText().toString())) {
                poNumberEdit.setError(getString(R.string.enter_po_number));
                poNumberEdit.requestFocus();
                return;
            }

            if (TextUtils.isEmpty(notesEdit.getText().toString())) {
                notesEdit.setError(getString(R.string.enter_notes));
                notesEdit.requestFocus();
                return;
            }

            showProgress();
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("p_module", "SubmitPOAuth"));
            nameValuePairs.add(new BasicNameValuePair("p_usr_id", SwiftCloudApplication.getInstance().getCurrentUserId()));
            // The values are read from the fields again here, so they are the texts that just
            // passed validation.
            nameValuePairs.add(new BasicNameValuePair("p_msg", MessageBuilder.buildSubmitPoAuth(poNumberEdit.getText().toString(), notesEdit.getText().toString())));

            new ServiceTask(activity, nameValuePairs, "SubmitPOAuth", new ApiResponseListener() {

                @Override
                public void onError(String tag, Exception e) {
                    hideProgress();

                }

                @Override
                public void onSuccess(String tag, Object responseObject, ArrayList<?> responseList) {
                    hideProgress();

                    if (responseObject != null) {
                        BasketResponse orderResponse = (BasketResponse) responseObject;

                        // Only an "ok" status, ignoring case, shows a dialog. Any other status
                        // just hides the progress dialog and leaves the screen open.
                        if (orderResponse.getStatus().equalsIgnoreCase("ok")) {

                            // Falls back to "Order sent" when the server sends no message text.
                            String actionString = TextUtils.isEmpty(orderResponse.getMessage()) ? "Order sent" : orderResponse.getMessage();
                            new MessageDialog(activity, orderResponse.getTitle(), actionString, getString(R.string.button_ok), null, "", new DialogCallback() {

                                @Override
                                public void onPositiveClick(String tag, String message) {
                                    // RESULT_OK is set before finish so the calling activity
                                    // receives it when this screen closes.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onNegativeClick(String tag, String message) {

                                }
                            });
                        }
                    }

                }
            }).execute();

        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /* Show Progress*/
    private void showProgress() {

        if (loadingDialog != null) {
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        }

    }

    /* Hide Progress*/
    private void hideProgress() {

        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();
        }

    }

    /**
     * Dispatches taps by view id. The two clear buttons only empty their field, which in turn
     * makes the text watcher hide them.
     */
    public void click(View view) {
        switch (view.getId()) {

            case R.id.relHomeButton:
                onBackPressed();
                break;

            case R.id.relBasketCount:
                // Clears the application's basket flag before opening the Basket screen with a
                // right-to-left slide.
                SwiftCloudApplication.getInstance().setBasketFlag(false);
                startActivity(new Intent(OrderApproval.this, Basket.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                break;

            case R.id.relDeliveryDateMessage:
                // Each tap starts a fresh dates request, so the fragment or picker always reflects
                // the server's current dates.
                loadDeliveryDates();
                break;

            case R.id.ibtnRelPONumber:
                poNumberEdit.setText("");
                break;

            case R.id.ibtnNotes:
                notesEdit.setText("");
                break;

            case R.id.btnSubmit:
                submitPurchaseOrder();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-to-right slide, the reverse of the animation used to open Basket.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, because Android throws if a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display awake for as long as this screen's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_order_approval);
        // Views are set up only when FieldBinder accepts this context; otherwise the screen stays
        // uninitialised and onResume leaves the badge alone.
        if (FieldBinder.isReady(this))
            initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume so the badge reflects changes made in the basket screen, once
        // initViews has bound it.
        if (activity != null)
            updateBasketCount();
    }
}
