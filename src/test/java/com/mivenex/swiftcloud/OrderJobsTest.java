/*
 * Drives the ordering screens through the stub service and checks both what they show and what
 * they send. Basket rows open approval or payment depending on the supplier, and approval is
 * covered for dates, purchase orders and refusals. Payment encrypts a crypt and handles the
 * gateway redirects, and the delivery/collection form and both histories are tested too. Each test
 * signs in as U100 first and reads the stub's log of requests through modules(), sent() and
 * stub.requests. A screen the app starts is opened with open(), and its result goes back through
 * receiveResult.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mivenex.profast.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import unnamed.AddressPickerDialog;
import unnamed.DeliveryOptionsFragment;
import unnamed.OrderHistoryDetailAdapter;
import unnamed.OrderHistorySummaryAdapter;
import unnamed.ProductDialog;
import unnamed.SupplierCheckout;

/**
 * The ordering jobs against the service stand-in: the basket, order approval, payment,
 * delivery/collection and the order and invoice histories, then the error paths they rest on.
 */
public class OrderJobsTest extends AppHarness {

    /**
     * Runs before every test, so each starts signed in as U100, the user whose basket basketCount
     * reads.
     */
    @Before
    public void signInJo() {
        signIn("U100");
    }

    @Test
    public void basketOpensApprovalOrPaymentBySupplier() throws Exception {
        // The basket comes from the main menu's button, so this also checks that the menu starts
        // it.
        Basket basket = fromMenu(R.id.btnBasket, Basket.class);
        assertEquals(Arrays.asList("Fresh Foods Ltd  \u00a353.80", "Catering Direct  \u00a342.00", "Bakery Supplies Co  \u00a321.00"), rows(basket));
        // Row 0 starts OrderApproval, carrying the SupplierCheckout for supplier S1 and its index
        // 0 in the list.
        Intent approval = basketRow(basket, 0);
        assertEquals(OrderApproval.class.getName(), approval.getComponent().getClassName());
        assertEquals("S1", ((SupplierCheckout) approval.getSerializableExtra("checkoutbean")).getSupplierId());
        assertEquals(0, approval.getIntExtra("supplierindex", -1));
        // Row 1 starts PaymentScreen instead, and its ENC_KEY extra is the key that aes() uses
        // later in the payment tests.
        Intent payment = basketRow(basket, 1);
        assertEquals(PaymentScreen.class.getName(), payment.getComponent().getClassName());
        assertEquals("K7pQ2xW9mZ4tR1vB", payment.getStringExtra("ENC_KEY"));
    }

    @Test
    public void approvalPicksDeliveryDateAndSubmitsPurchaseOrder() throws Exception {
        Basket basket = open(Basket.class, null);
        Intent opened = basketRow(basket, 0);
        OrderApproval approval = open(OrderApproval.class, opened);
        DatePickerDialog dates = openDatePicker(approval);
        // Opening the picker sends a request whose accountId is A100, and this reads it from the
        // last request logged.
        assertEquals("A100", stub.requests.get(stub.requests.size() - 1).msg.get("accountId").getAsString());
        DatePicker picker = dates.getDatePicker();
        // The picker's range runs from the 4th to the 11th of January 2027, built by day() at
        // local midnight.
        assertEquals(day("04 January 2027"), picker.getMinDate());
        assertEquals(day("11 January 2027"), picker.getMaxDate());
        // Asking for the 6th leaves the picker on the 5th, as the next assertion expects; the 7th
        // is then chosen and confirmed.
        picker.updateDate(2027, Calendar.JANUARY, 6);
        assertEquals(5, picker.getDayOfMonth());
        picker.updateDate(2027, Calendar.JANUARY, 7);
        dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming sends UpdateSupplierBasket followed by CheckoutSummary, and the new date then
        // appears on screen.
        assertTrue(modules().toString().endsWith("UpdateSupplierBasket, CheckoutSummary]"));
        assertTrue(text(approval, R.id.txtEstimatedDelivery).contains("07 January 2027"));

        EditText po = approval.findViewById(R.id.edtPONumber);
        EditText notes = approval.findViewById(R.id.edtNotes);
        // With both fields empty, the first submit marks only the PO number; the second submit,
        // with a PO set, marks the notes.
        approval.findViewById(R.id.btnSubmit).performClick();
        assertEquals(approval.getString(R.string.enter_po_number), po.getError());
        po.setText("PO-4410");
        approval.findViewById(R.id.btnSubmit).performClick();
        assertEquals(approval.getString(R.string.enter_notes), notes.getError());
        // Neither refused submit may reach the service with SubmitPOAuth.
        assertFalse(modules().contains("SubmitPOAuth"));
        notes.setText("Leave at the back door");
        approval.findViewById(R.id.btnSubmit).performClick();
        settle();
        // The stub stored the purchase order, so the PO number typed above is read back from its
        // ordering area.
        assertEquals("PO-4410", area("ordering").getAsJsonArray("poOrders").get(0).getAsJsonObject().get("poNumber").getAsString());
        press(AlertDialog.BUTTON_POSITIVE);
        // After the confirmation is pressed, approval finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(approval).getResultCode());
        assertTrue(approval.isFinishing());
        // Robolectric does not pass a result between activities, so it is handed to the basket by
        // hand. The basket then reloads without the first supplier's row.
        shadowOf(basket).receiveResult(opened, Activity.RESULT_OK, null);
        settle();
        assertEquals(Arrays.asList("Catering Direct  \u00a342.00", "Bakery Supplies Co  \u00a321.00"), rows(basket));
    }

    @Test
    public void approvalInOptionsModeShowsTheOptions() throws Exception {
        // Row 2's supplier opens approval in options mode, where the date row shows
        // DeliveryOptionsFragment instead of a picker.
        OrderApproval approval = open(OrderApproval.class, basketRow(open(Basket.class, null), 2));
        approval.findViewById(R.id.relDeliveryDateMessage).performClick();
        settle();
        assertTrue(approval.getSupportFragmentManager().findFragmentById(R.id.frame) instanceof DeliveryOptionsFragment);
        assertTrue(modules().contains("ListDeliveryAddresses"));
    }

    @Test
    public void approvalShowsADateTheServerRefusesAndKeepsTheShownOne() throws Exception {
        OrderApproval approval = open(OrderApproval.class, basketRow(open(Basket.class, null), 0));
        DatePickerDialog dates = openDatePicker(approval);
        // The 7th (index 2) is removed from the supplier's dates after the picker opened, so the
        // server refuses a date that the picker still offers.
        area("ordering").getAsJsonArray("suppliers").get(0).getAsJsonObject().getAsJsonArray("availableDates").remove(2);
        dates.getDatePicker().updateDate(2027, Calendar.JANUARY, 7);
        dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("'07 January 2027' is not a delivery day of this supplier.", message());
        // After the refusal no CheckoutSummary follows, and the estimate still shows the 5th.
        assertTrue(modules().toString().endsWith("UpdateSupplierBasket]"));
        assertTrue(text(approval, R.id.txtEstimatedDelivery).contains("05 January 2027"));
    }

    @Test
    public void paymentEncryptsTheCryptAndPlaysTheGatewayRedirects() throws Exception {
        Basket basket = open(Basket.class, null);
        Intent intent = basketRow(basket, 1);
        String key = intent.getStringExtra("ENC_KEY");
        PaymentScreen failed = open(PaymentScreen.class, intent);
        WebView web = failed.findViewById(R.id.webView);
        // The Crypt parameter is "@" followed by hex. Dropping the first character and decrypting
        // the rest with ENC_KEY must give back the CRYPT extra.
        String crypt = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("Crypt");
        assertEquals(intent.getStringExtra("CRYPT"), new String(aes(Cipher.DECRYPT_MODE, key)
                .doFinal(HexFormat.of().parseHex(crypt.substring(1))), StandardCharsets.UTF_8));
        String noStatus = redirect(intent, "FailureURL", "Status=NOTAUTHED");
        // A failure URL cut just before "@" carries no status, and the screen stays open.
        shadowOf(web).getWebViewClient().onPageFinished(web, noStatus.substring(0, noStatus.indexOf('@')));
        assertFalse(failed.isFinishing());
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect(intent, "FailureURL", "Status=NOTAUTHED"));
        // The full NOTAUTHED redirect closes the screen with result code 3.
        assertEquals(3, shadowOf(failed).getResultCode());
        assertTrue(failed.isFinishing());
        int requests = stub.requests.size();
        // When the basket gets code 3 it shows payment_not_taken, and the request count checked
        // below shows it sends nothing.
        shadowOf(basket).receiveResult(intent, 3, null);
        settle();
        assertEquals(basket.getString(R.string.payment_not_taken), message());
        assertEquals(requests, stub.requests.size());

        PaymentScreen paid = open(PaymentScreen.class, intent);
        web = paid.findViewById(R.id.webView);
        // A success redirect records the order. Its txNo and its total of 42.00 match row 1's
        // amount of £42.00.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect(intent, "SuccessURL", "Status=OK"));
        settle();
        JsonObject order = area("ordering").getAsJsonArray("cloudOrders").get(0).getAsJsonObject();
        assertEquals("BSK-S2-0001", order.get("txNo").getAsString());
        assertEquals("42.00", order.get("totalCost").getAsString());
        press(AlertDialog.BUTTON_POSITIVE);
        // Pressing OK on the confirmation starts the main menu, and the reopened basket has lost
        // the paid supplier's row.
        assertEquals(MainMenu.class.getName(), started(paid).getComponent().getClassName());
        assertEquals(Arrays.asList("Fresh Foods Ltd  \u00a353.80", "Bakery Supplies Co  \u00a321.00"), rows(open(Basket.class, null)));
    }

    /** A paid order the service does not take is told; one it records is not sent again from its dialog. */
    @Test
    public void paidOrderIsToldWhenNotRecordedAndSentOnceWhenRecorded() throws Exception {
        Intent intent = basketRow(open(Basket.class, null), 1);
        String success = redirect(intent, "SuccessURL", "Status=OK");
        // With InsertIntoCloudOrder set to null in the stub, the first success shows the
        // no-internet message and clears the progress.
        stub.on("InsertIntoCloudOrder", null);
        PaymentScreen paid = open(PaymentScreen.class, intent);
        WebView web = paid.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageFinished(web, success);
        settle();
        assertEquals(paid.getString(R.string.no_internet_message), message());
        assertFalse(loading());

        // The reply now carries a status, a message and a button label, so the app shows a
        // confirmation dialog.
        stub.on("InsertIntoCloudOrder", request -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("status", "Ok");
            reply.addProperty("message", "Order placed.");
            reply.addProperty("positiveButton", "OK");
            reply.addProperty("responseType", "InsertIntoCloudOrder");
            return reply;
        });
        shadowOf(web).getWebViewClient().onPageFinished(web, success);
        settle();
        press(AlertDialog.BUTTON_POSITIVE);
        // Across both successes and the press, the log holds one InsertIntoCloudOrder request with
        // a txNo.
        assertEquals(1, sent("InsertIntoCloudOrder", "txNo").size());
        assertEquals(MainMenu.class.getName(), started(paid).getComponent().getClassName());
    }

    /** The server's English dates open the picker and go back in English on a device in another language; a refusal frees the screen. */
    @Test
    public void approvalKeepsEnglishDatesInAnotherLanguageAndShowsARefusal() throws Exception {
        Locale device = Locale.getDefault();
        // The default locale is switched to German and put back in finally, so later tests keep
        // the device's locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            OrderApproval approval = open(OrderApproval.class, basketRow(open(Basket.class, null), 0));
            DatePickerDialog dates = openDatePicker(approval);
            // day() parses in Locale.UK, so the expected minimum stays the same under the German
            // default.
            assertEquals(day("04 January 2027"), dates.getDatePicker().getMinDate());
            dates.getDatePicker().updateDate(2027, Calendar.JANUARY, 7);
            dates.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();
            assertEquals(Arrays.asList("07 January 2027"), sent("UpdateSupplierBasket", "deliveryDate"));

            // Removing the first supplier from the stub makes the next open of the picker come
            // back refused.
            area("ordering").getAsJsonArray("suppliers").remove(0);
            approval.findViewById(R.id.relDeliveryDateMessage).performClick();
            settle();
            assertEquals("This supplier is not in your basket.", message());
            assertFalse(loading());
        } finally {
            Locale.setDefault(device);
        }
    }

    /** Without a theme colour the screen takes the primary colour; defaults that fail take the progress down. */
    @Test
    public void deliveryTakesThePrimaryColourAndIsFreedWhenItsDefaultsFail() throws Exception {
        JsonObject scheme = area("start").getAsJsonObject("scheme");
        // The scheme is changed and the user signed in again, because the app takes the colours at
        // sign-in.
        scheme.remove("themeColor");
        signIn("U100");
        // With GetDcDefaults set to null in the stub, the screen must still take its progress
        // down.
        stub.on("GetDcDefaults", null);
        DeliveryCollection screen = open(DeliveryCollection.class, null);
        assertEquals(Color.parseColor(scheme.get("primaryColor").getAsString()),
                ((ColorDrawable) screen.findViewById(R.id.relHeader).getBackground()).getColor());
        assertFalse(loading());
    }

    @Test
    public void deliveryFillsFromDefaultsAndPostcodeSearchesThenSubmits() throws Exception {
        // The form is filled from the defaults: address, postcode and delivery selected.
        DeliveryCollection screen = fromMenu(R.id.btnDeliveryCollection, DeliveryCollection.class);
        assertEquals("1 High Street", text(screen, R.id.edtAddressLine1));
        assertEquals("SW1A 1AA", text(screen, R.id.edtPostcodebottom));
        assertTrue(((RadioButton) screen.findViewById(R.id.rdbtn_deliveryButton)).isChecked());

        // This postcode fills the address straight into the fields.
        searchPostcode(screen, "LS1 2AB");
        assertEquals("Unit 4 Park Road", text(screen, R.id.edtAddressLine1));
        assertEquals("Leeds", text(screen, R.id.edtTown));
        // This postcode returns three addresses, so a picker dialog opens. Its list is the first
        // child of the content view.
        searchPostcode(screen, "M1 1AE");
        AddressPickerDialog picker = (AddressPickerDialog) ShadowDialog.getLatestDialog();
        ListView addresses = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(3, addresses.getCount());
        addresses.performItemClick(null, 2, 2);
        settle();
        assertEquals("3 Market Street", text(screen, R.id.edtAddressLine1));
        assertEquals("Floor 2", text(screen, R.id.edtAddressLine2));
        assertEquals("M1 1AE", text(screen, R.id.edtPostcodebottom));

        assertEquals("We deliver to SW1A 1AA.", checkPostcode(screen, "SW1A 1AA"));

        // The submit carries the picked address and psi true, because delivery is selected.
        screen.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals("SubmitDeliveryCollection", modules().get(modules().size() - 1));
        JsonObject sent = stub.requests.get(stub.requests.size() - 1).msg;
        assertEquals("3 Market Street", sent.get("address1").getAsString());
        assertTrue(sent.get("psi").getAsBoolean());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void collectionSendsPsiFalseAndBecomesTheDefault() throws Exception {
        DeliveryCollection screen = open(DeliveryCollection.class, null);
        // Choosing collection and submitting sends psi false.
        screen.findViewById(R.id.txt_collection).performClick();
        screen.findViewById(R.id.btnCollectionSubmit).performClick();
        settle();
        assertFalse(stub.requests.get(stub.requests.size() - 1).msg.get("psi").getAsBoolean());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // Reopening the screen shows collection checked, so the submitted choice comes back as the
        // default.
        screen = open(DeliveryCollection.class, null);
        assertTrue(((RadioButton) screen.findViewById(R.id.rdbtn_Collection)).isChecked());
        assertFalse(((RadioButton) screen.findViewById(R.id.rdbtn_deliveryButton)).isChecked());
    }

    @Test
    public void deliveryMarksEmptyFieldsAndShowsWhatTheServerRefuses() throws Exception {
        DeliveryCollection screen = open(DeliveryCollection.class, null);
        for (int clear : new int[] {R.id.ibtnAddress1, R.id.ibtnTown, R.id.ibtnCounty, R.id.ibtnPostcodebottom}) {
            screen.findViewById(clear).performClick();
        }
        // Submitting now marks all four fields with an error and sends no
        // SubmitDeliveryCollection.
        screen.findViewById(R.id.btnSubmit).performClick();
        settle();
        for (int field : new int[] {R.id.edtAddressLine1, R.id.edtTown, R.id.edtCounty, R.id.edtPostcodebottom}) {
            assertNotNull(((EditText) screen.findViewById(field)).getError());
        }
        assertFalse(modules().contains("SubmitDeliveryCollection"));

        assertEquals("Sorry, we do not deliver to EH1 1AA yet.", checkPostcode(screen, "EH1 1AA"));
        searchPostcode(screen, "ZZ9 9ZZ");
        assertEquals("No address found", message());
        assertEquals("", text(screen, R.id.edtAddressLine1));
    }

    @Test
    public void orderHistoryListsByDateReordersAndOpensDetailAndDocument() throws Exception {
        History history = fromMenu(R.id.btnHistory, History.class);
        ListView list = history.findViewById(R.id.lstHistory);
        assertTrue(list.getAdapter() instanceof OrderHistorySummaryAdapter);
        // In "VVG" the first two rows show a date header and the third hides it.
        assertEquals("VVG", headers(list));
        // A row handed back for an order without a PO number hides the last order's.
        assertEquals(View.GONE, list.getAdapter().getView(2, row(list, 1), list).findViewById(R.id.txtPONoValue).getVisibility());

        int count = basketCount();
        // The plus on row 1 asks to reorder, and the positive button confirms.
        row(list, 1).findViewById(R.id.relPlus).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("SO1001", stub.requests.get(stub.requests.size() - 1).msg.get("orderNo").getAsString());
        // Reordering SO1001 adds two lines to U100's basket, and the first supplier's total goes
        // from £53.80 to £107.60.
        assertEquals(count + 2, basketCount());
        assertEquals("Fresh Foods Ltd  \u00a3107.60", rows(open(Basket.class, null)).get(0));

        // The PDF button starts the document viewer on the order's PDF.
        row(list, 1).findViewById(R.id.btnPDF).performClick();
        WebView document = next(history, ProductTechSheetViewer.class).findViewById(R.id.webView);
        assertTrue(shadowOf(document).getLastLoadedUrl().endsWith("/documents/SO1001.pdf"));

        row(list, 1).findViewById(R.id.relRow).performClick();
        HistoryDetail detail = next(history, HistoryDetail.class);
        ListView lines = detail.findViewById(R.id.lstHistory);
        assertTrue(lines.getAdapter() instanceof OrderHistoryDetailAdapter);
        assertEquals(3, lines.getCount());
        View reused = row(lines, 2);
        assertEquals(View.GONE, reused.findViewById(R.id.relPlus).getVisibility());
        // Handed back for a line that can be reordered and has no image, the row shows the plus and no image.
        ((ImageView) reused.findViewById(R.id.imgCompanyLogo)).setImageDrawable(new ColorDrawable(Color.RED));
        lines.getAdapter().getView(0, reused, lines);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.relPlus).getVisibility());
        assertNull(((ImageView) reused.findViewById(R.id.imgCompanyLogo)).getDrawable());
        row(lines, 0).findViewById(R.id.relPlus).performClick();
        ProductDialog dialog = (ProductDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnAddToBasket).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("Basket: " + (count + 3), text(detail, R.id.txtBasket));
        row(lines, 1).findViewById(R.id.relPlus).performClick();
        assertEquals(detail.getString(R.string.product_not_available), message());
        // After signing in as U104, the basket shows only U104's own supplier, so U100's reorders
        // did not reach it.
        signIn("U104");
        assertEquals(Arrays.asList("Catering Direct  \u00a318.00"), rows(open(Basket.class, null)));
    }

    @Test
    public void invoiceHistoryRowOpensInvoiceDetail() throws Exception {
        InvoiceHistory invoices = fromMenu(R.id.btnInvoiceHistory, InvoiceHistory.class);
        ListView list = invoices.findViewById(R.id.lstHistory);
        // Row 1 opens a detail screen with two lines.
        row(list, 1).findViewById(R.id.relRow).performClick();
        assertEquals(2, ((ListView) next(invoices, InvoiceHistoryDetail.class).findViewById(R.id.lstHistory)).getCount());
    }

    @Test
    public void reorderAndAddAreCancelledOrRefusedWithoutChangingTheBasket() throws Exception {
        int count = basketCount();
        History history = open(History.class, null);
        ListView list = history.findViewById(R.id.lstHistory);
        row(list, 0).findViewById(R.id.relPlus).performClick();
        // The negative button cancels the reorder, so AddOrderHistoryToBasket is never sent.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(modules().contains("AddOrderHistoryToBasket"));

        row(list, 0).findViewById(R.id.relRow).performClick();
        HistoryDetail detail = next(history, HistoryDetail.class);
        row((ListView) detail.findViewById(R.id.lstHistory), 0).findViewById(R.id.relPlus).performClick();
        ProductDialog dialog = (ProductDialog) ShadowDialog.getLatestDialog();
        EditText quantity = dialog.findViewById(R.id.edtQuantity);
        // A quantity of 0 keeps the dialog open with an error on the field, and the basket keeps
        // its count.
        quantity.setText("0");
        dialog.findViewById(R.id.btnAddToBasket).performClick();
        settle();
        assertTrue(dialog.isShowing());
        assertEquals("Please enter a quantity of 1 or more.", quantity.getError().toString());
        assertEquals(count, basketCount());
    }

    /** Opens the screen the activity started, which must be the one expected. */
    private <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        // started() takes the Intent the activity started, and the assertion fails if it names
        // another screen.
        Intent intent = started(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    /**
     * Clicks a supplier row with no view and returns the Intent the basket started for it.
     */
    private Intent basketRow(Basket basket, int row) {
        ((ListView) basket.findViewById(R.id.lstSuppliers)).performItemClick(null, row, row);
        return started(basket);
    }

    private DatePickerDialog openDatePicker(OrderApproval approval) throws InterruptedException {
        // Asserts that ListDeliveryAddresses was the last request. The dialog is found through the
        // framework FragmentManager under the tag "Datepickerdialog".
        approval.findViewById(R.id.relDeliveryDateMessage).performClick();
        settle();
        assertEquals("ListDeliveryAddresses", modules().get(modules().size() - 1));
        return (DatePickerDialog) ((DialogFragment) approval.getFragmentManager().findFragmentByTag("Datepickerdialog")).getDialog();
    }

    /**
     * Types the postcode into the search field, presses search and waits for the reply.
     */
    private void searchPostcode(DeliveryCollection screen, String postcode) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.edtPostcode)).setText(postcode);
        screen.findViewById(R.id.btnSearchPostcode).performClick();
        settle();
    }

    /** The postcode checker's answer to the postcode. */
    private String checkPostcode(DeliveryCollection screen, String postcode) throws InterruptedException {
        // The checker opens an alert whose own edtPostcode takes the postcode. The positive button
        // sends it, and the reply's message is returned.
        screen.findViewById(R.id.txtPostcodeChecker).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edtPostcode)).setText(postcode);
        press(AlertDialog.BUTTON_POSITIVE);
        return message();
    }

    /**
     * Passing null as the convert view builds a new row, so rows never share state between calls.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** V for each row that shows its date header, G for each that hides it. */
    private static String headers(ListView list) {
        String headers = "";
        for (int i = 0; i < list.getCount(); i++) {
            headers += row(list, i).findViewById(R.id.txtDateHeader).getVisibility() == View.VISIBLE ? "V" : "G";
        }
        return headers;
    }

    /** The lines of the signed-in user's basket in the stand-in. */
    private int basketCount() {
        return area("ordering").getAsJsonObject("baskets").getAsJsonArray("U100").size();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Parses in Locale.UK whatever the default locale, and returns the local-midnight milliseconds
     * that the picker limits use.
     */
    private static long day(String date) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("dd MMMM yyyy", Locale.UK).parse(date));
        return calendar.getTimeInMillis();
    }

    /** The card gateway's cipher: AES/CBC/PKCS5 with the key as the IV. */
    private static Cipher aes(int mode, String key) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        aes.init(mode, new SecretKeySpec(bytes, "AES"), new IvParameterSpec(bytes));
        return aes;
    }

    /**
     * The gateway's redirect to the crypt's success or failure address, with the status in a crypt
     * of its own: "@" and the upper-case hex of the cipher text.
     */
    private static String redirect(Intent payment, String address, String status) throws Exception {
        String url = payment.getStringExtra("CRYPT").split(address + "=")[1].split("&")[0];
        byte[] crypt = aes(Cipher.ENCRYPT_MODE, payment.getStringExtra("ENC_KEY")).doFinal(status.getBytes(StandardCharsets.UTF_8));
        return url + (url.contains("?") ? "&" : "?") + "crypt=@" + HexFormat.of().withUpperCase().formatHex(crypt);
    }
}
