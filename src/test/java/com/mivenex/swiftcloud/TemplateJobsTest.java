/*
 * Runs the reorder-template, supplier and meeting-notes screens under Robolectric, each reached
 * after signIn, and checks both the rows shown and the requests sent. Rows are read straight from
 * the ListView's laid-out children. Spinner entries are built through the adapter's drop-down
 * views. Picks go through the latest AlertDialog's list, so choose and press act on whatever
 * dialog the previous step opened. sent(module, field) is compared as the ordered values of one
 * field across that module's requests. stub.on replaces a module's answer for the rest of the
 * test.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mivenex.profast.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.TemplateListAdapter;

/**
 * The jobs of the reorder templates, suppliers and meeting notes screens against the stand-in,
 * then the error paths they rest on. The screen is tall enough to lay out every row of a list.
 */
@Config(qualifiers = "h1200dp")
public class TemplateJobsTest extends AppHarness {

    @Test
    public void templatesFillTheSpinnerLoadTheChosenTemplateAndFilterByName() throws Exception {
        // U100 has two templates; the first is selected on load, and its four items are listed.
        ReorderTemplates screen = templates("U100");
        Spinner spinner = screen.findViewById(R.id.spnTemplates);
        assertEquals(2, spinner.getCount());
        assertEquals("Weekly kitchen order", text(spinner, R.id.txt));
        assertEquals(Arrays.asList("Plain flour 16kg", "Caster sugar", "Free range eggs", "Unsalted butter"), names(screen));
        // The search is opened first; typing EGGS still matches the eggs item, so the filter
        // ignores case.
        screen.findViewById(R.id.relSearch).performClick();
        ((EditText) screen.findViewById(R.id.edtShoppingListSearch)).setText("EGGS");
        settle();
        assertEquals(Arrays.asList("Free range eggs"), names(screen));
        // relDropdown opens the template choice as a list dialog, and picking position 1 loads the
        // second template.
        screen.findViewById(R.id.relDropdown).performClick();
        choose(1);
        assertEquals(Arrays.asList("Sparkling water 330ml", "Lemons", "Tonic water 200ml"), names(screen));
        // A row handed back for an item with no image drops the last item's image.
        ListView list = screen.findViewById(R.id.lstTemplates);
        ((ImageView) row(screen, 0).findViewById(R.id.imgProductLogo)).setImageDrawable(new ColorDrawable(Color.RED));
        // Row 0 is handed back as the view to reuse for position 1, so the red drawable set on it
        // shows whether the adapter clears an old image.
        assertNull(((ImageView) list.getAdapter().getView(1, row(screen, 0), list).findViewById(R.id.imgProductLogo)).getDrawable());
    }

    @Test
    public void deleteSendsOneRequestPerTickedRowAndWithNoneTickedAsksThenDeletesAll() throws Exception {
        ReorderTemplates screen = templates("U100");
        // Ticking rows 1 and 2 makes Delete send one DeleteFromTemplate per ticked row, L12 then
        // L13, without asking first.
        tick(screen, 1);
        tick(screen, 2);
        screen.findViewById(R.id.btnDelete).performClick();
        settle();
        assertEquals(Arrays.asList("L12", "L13"), sent("DeleteFromTemplate", "templateId"));
        assertEquals(Arrays.asList("Plain flour 16kg", "Unsalted butter"), names(screen));
        // With nothing ticked, Delete only asks: the count stays at two until the positive button
        // is pressed, then the remaining L11 and L14 are sent.
        screen.findViewById(R.id.btnDelete).performClick();
        settle();
        assertEquals(2, sent("DeleteFromTemplate", "templateId").size());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("L12", "L13", "L11", "L14"), sent("DeleteFromTemplate", "templateId"));
        // The emptied template leaves the list; the reload shows the one left.
        assertEquals(1, ((Spinner) screen.findViewById(R.id.spnTemplates)).getCount());
        assertEquals(Arrays.asList("Sparkling water 330ml", "Lemons", "Tonic water 200ml"), names(screen));
        // loading() is false, so the progress is taken down after the reload.
        assertFalse(loading());
    }

    @Test
    public void addToBasketSendsTheTickedRowsOrAfterAskingAllAndThePlusOneRow() throws Exception {
        ReorderTemplates screen = templates("U100");
        tick(screen, 0);
        tick(screen, 1);
        screen.findViewById(R.id.btnAddToBasket).performClick();
        settle();
        // Unlike delete, the ticked rows go in one TemplateBasketAdd, whose basketIds holds a JSON
        // array.
        assertEquals(Arrays.asList("[\"L11\",\"L12\"]"), sent("TemplateBasketAdd", "basketIds"));
        // inBasket reads rows 0 to 3, giving Y where the basket icon shows, so the first two rows
        // are marked.
        assertEquals("YYNN", inBasket(screen));
        // The ticks are cleared after a successful add.
        assertFalse(((CheckBox) row(screen, 0).findViewById(R.id.chkTemplate)).isChecked());
        // Each line sent adds one to the count, even a line already in the basket: 7 here, then 11
        // after all four, then 12 after the plus.
        assertEquals("7", text(screen.getWindow().getDecorView(), R.id.txtBasket));
        screen.findViewById(R.id.btnAddToBasket).performClick();
        settle();
        assertEquals(1, sent("TemplateBasketAdd", "basketIds").size());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("[\"L11\",\"L12\",\"L13\",\"L14\"]", sent("TemplateBasketAdd", "basketIds").get(1));
        assertEquals("11", text(screen.getWindow().getDecorView(), R.id.txtBasket));
        // imgPlus adds its own row alone, with no tick and no question.
        row(screen, 3).findViewById(R.id.imgPlus).performClick();
        settle();
        assertEquals("[\"L14\"]", sent("TemplateBasketAdd", "basketIds").get(2));
        assertEquals("12", text(screen.getWindow().getDecorView(), R.id.txtBasket));
        assertEquals("YYYY", inBasket(screen));
        // The lines are the user's: priced into that user's basket, not another's.
        assertEquals("Fresh Foods Ltd  \u00a3245.80", rows(open(Basket.class, null)).get(0));
        // After switching to U104, Basket lists only that user's one line.
        signIn("U104");
        assertEquals(Arrays.asList("Catering Direct  \u00a318.00"), rows(open(Basket.class, null)));
    }

    @Test
    public void anAddThatGotNoAnswerOrIsRefusedMarksNoRows() throws Exception {
        ReorderTemplates screen = templates("U100");
        // The handler returns null for any request whose basketIds contains L11 and an OK status
        // otherwise, so the ticked first row gets no answer while the plus on row 1 succeeds.
        stub.on("TemplateBasketAdd", r -> r.msg.get("basketIds").toString().contains("L11") ? null : JsonParser.parseString("{\"status\": \"OK\"}"));
        tick(screen, 0);
        screen.findViewById(R.id.btnAddToBasket).performClick();
        settle();
        // An add that got no answer marks no row.
        assertEquals("NNNN", inBasket(screen));
        row(screen, 1).findViewById(R.id.imgPlus).performClick();
        settle();
        assertEquals(Arrays.asList("[\"L11\"]", "[\"L12\"]"), sent("TemplateBasketAdd", "basketIds"));
        assertEquals("NYNN", inBasket(screen));
        // An add the service refuses marks no row.
        stub.on("TemplateBasketAdd", r -> JsonParser.parseString("{\"status\": \"Error\", \"message\": \"Nothing was added to your basket\"}"));
        // A status of Error with a message also leaves every mark as it was.
        row(screen, 2).findViewById(R.id.imgPlus).performClick();
        settle();
        assertEquals("NYNN", inBasket(screen));
    }

    @Test
    public void quantityPickerSendsOneToNineAndTenPlusTurnsTheRowToTypedEntry() throws Exception {
        ReorderTemplates screen = templates("U100");
        row(screen, 1).findViewById(R.id.txtQuantity).performClick();
        // picker() reads the ListView inside the latest dialog; its tenth entry, at position 9, is
        // 10+.
        ListView picker = picker();
        assertEquals("10+", ((TextView) picker.getChildAt(9)).getText().toString());
        // Position 6 is quantity 7, as both the row text and the sent quantity confirm.
        shadowOf(picker).performItemClick(6);
        settle();
        assertEquals(Arrays.asList("L12"), sent("UpdateTemplateQty", "templateId"));
        assertEquals("7", text(row(screen, 1), R.id.txtQuantity));
        // The typed 0 is sent, yet row 2 still shows 6, while 25 is shown as typed.
        assertEquals("6", typeQuantity(screen, 2, "0"));
        assertEquals(Arrays.asList("7", "0"), sent("UpdateTemplateQty", "quantity"));
        assertEquals("25", typeQuantity(screen, 2, "25"));
        // A new quantity with a note goes in the row's own unit.
        ((TemplateListAdapter) ((ListView) screen.findViewById(R.id.lstTemplates)).getAdapter()).updateQuantityAndNote(1, "3", "Back door");
        // The fourth request carries the note given, and its templateCode equals the first
        // update's.
        settle();
        assertEquals(Arrays.asList("7", "0", "25", "3"), sent("UpdateTemplateQty", "quantity"));
        assertEquals("Back door", stub.requests.get(stub.requests.size() - 1).str("note"));
        assertEquals(sent("UpdateTemplateQty", "templateCode").get(0), sent("UpdateTemplateQty", "templateCode").get(3));
    }

    @Test
    public void unitsLoadOnceIntoTheRowsSpinnerAndAnotherUnitIsSent() throws Exception {
        ReorderTemplates screen = templates("U100");
        row(screen, 0).findViewById(R.id.txtQuantityUnits).performClick();
        settle();
        // The first time units are opened, they are fetched by the row's subCategoryCode.
        assertEquals(Arrays.asList("P1001"), sent("ListSellingUnits", "subCategoryCode"));
        AlertDialog units = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(units.isShowing());
        // The dialog lists the row's two units, and choosing position 1 sends BAG15 as
        // templateCode.
        assertEquals(Arrays.asList("Sack", "Bag 1.5kg"), texts(units.getListView(), R.id.txt));
        choose(1);
        assertEquals(Arrays.asList("BAG15"), sent("UpdateTemplateQty", "templateCode"));
        assertEquals("Bag 1.5kg", text(row(screen, 0), R.id.txtQuantityUnits));
        // Loaded units open again without asking the service.
        row(screen, 0).findViewById(R.id.txtQuantityUnits).performClick();
        settle();
        // A new dialog shows the second time, yet ListSellingUnits was sent only once.
        assertNotSame(units, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(1, sent("ListSellingUnits", "subCategoryCode").size());
    }

    @Test
    public void supplierListShowsEachStateAndOpensItsDetailScreen() throws Exception {
        signIn("U100");
        SupplierList screen = fromMenu(R.id.btnSuppliers, SupplierList.class);
        ListView list = screen.findViewById(R.id.lstSuppliers);
        // The state spinner starts on Pending at position 0; positions 1 and 2 switch to the
        // rejected list and the may-know list.
        assertEquals("Pending", text(screen.findViewById(R.id.spnSupplierState), R.id.txt));
        assertEquals(Arrays.asList("Baker Brothers Ltd", "Fresh Fields Produce"), texts(list, android.R.id.text1));
        // An item click in the pending list stores the supplier on app and starts
        // PendingSuppliersDetail.
        shadowOf(list).performItemClick(1);
        assertEquals(PendingSuppliersDetail.class.getName(), started(screen).getComponent().getClassName());
        assertEquals("S2", app.getSelectedSupplier().getSupplierId());
        state(screen, 1);
        assertEquals(Arrays.asList("Coastal Seafoods", "Northern Dairies"), texts(list, R.id.txtRejectedSupplierName));
        // Rejected rows start their detail from the click on relComanyRow, not from the list's
        // item click.
        list.getChildAt(1).findViewById(R.id.relComanyRow).performClick();
        RejectedSupplierDetail rejected = open(RejectedSupplierDetail.class, started(screen));
        assertEquals("Northern Dairies", text(rejected.findViewById(android.R.id.content), R.id.txtCompanyName));
        // Each address part is followed by a newline, including the last one.
        assertEquals("Farm Road\nSkipton\nBD23 1AB\n", text(rejected.findViewById(android.R.id.content), R.id.txtCompanyAddress));
        // Scrolling hands a row back to the adapter for another supplier, without the last one's logo.
        ((ImageView) list.getChildAt(1).findViewById(R.id.imgCompanyProfile)).setImageDrawable(new ColorDrawable(Color.RED));
        // Row 1's view is reused for position 0: the name is updated, and the logo set red is
        // gone.
        View reused = list.getAdapter().getView(0, list.getChildAt(1), list);
        assertEquals("Coastal Seafoods", text(reused, R.id.txtRejectedSupplierName));
        assertNull(((ImageView) reused.findViewById(R.id.imgCompanyProfile)).getDrawable());
        state(screen, 2);
        assertEquals(Arrays.asList("Greenleaf Wholesale", "Oak Barrel Drinks"), texts(list, android.R.id.text1));
        shadowOf(list).performItemClick(1);
        assertEquals(YouMayKnowSupplierDetail.class.getName(), started(screen).getComponent().getClassName());
        assertEquals("S6", app.getSelectedSupplier().getSupplierId());
    }

    @Test
    public void pendingSupplierResendsAndDeletesItsLinkAfterAsking() throws Exception {
        signIn("U100");
        // Position 0 in the pending state is the supplier whose linkId is K1.
        PendingSuppliersDetail screen = supplier(0, 0, PendingSuppliersDetail.class);
        // Resend sends at once, and pressing OK on its message closes the screen.
        screen.findViewById(R.id.btnResend).performClick();
        settle();
        assertEquals(Arrays.asList("K1"), sent("Resend", "linkId"));
        assertEquals("Request to link to your supplier has been sent", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        screen = supplier(0, 1, PendingSuppliersDetail.class);
        // Delete asks first, and no request is sent until the positive button; OK on the outcome
        // then closes the screen.
        screen.findViewById(R.id.btnDeleteAccount).performClick();
        assertEquals("Delete the link to this supplier?", message());
        assertEquals(0, sent("DeleteSupplierLink", "linkId").size());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("K2"), sent("DeleteSupplierLink", "linkId"));
        assertEquals("You have deleted the link with your supplier", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pendingSupplierShowsTheRefusalOfALinkGoneMeanwhileAndStays() throws Exception {
        signIn("U100");
        PendingSuppliersDetail screen = supplier(0, 1, PendingSuppliersDetail.class);
        // Changing that supplier's status in the templates area before the delete makes the answer
        // a refusal, and the screen stays open after the message.
        area("templates").getAsJsonArray("suppliers").get(1).getAsJsonObject().addProperty("status", "Y");
        screen.findViewById(R.id.btnDeleteAccount).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("This link no longer exists", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void youMayKnowChecksTheCodeAndConnectsWithAKnownOne() throws Exception {
        signIn("U100");
        YouMayKnowSupplierDetail screen = supplier(2, 0, YouMayKnowSupplierDetail.class);
        EditText code = screen.findViewById(R.id.edtAccountCode);
        // An empty code is marked on the field and nothing is sent; GL-9999 is then sent but
        // refused, and the screen stays open.
        screen.findViewById(R.id.btnConnectWithSupplier).performClick();
        assertEquals("Please enter the account code", code.getError().toString());
        code.setText("GL-9999");
        screen.findViewById(R.id.btnConnectWithSupplier).performClick();
        settle();
        assertEquals("Unknown customer account code", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(screen.isFinishing());
        // A known code gets a success message naming the supplier, and OK closes the screen.
        code.setText("GL-5005");
        screen.findViewById(R.id.btnConnectWithSupplier).performClick();
        settle();
        assertEquals(Arrays.asList("GL-9999", "GL-5005"), sent("ConnectWithSupplier1", "accCode"));
        assertEquals("Your request has been sent to Greenleaf Wholesale to authenticate", message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void youMayKnowWithoutASignedInTokenAsksToLogInAndSendsNothing() throws Exception {
        // With U101 signed in, the screen asks to log in again and sends no connect request.
        signIn("U101");
        YouMayKnowSupplierDetail screen = supplier(2, 0, YouMayKnowSupplierDetail.class);
        ((EditText) screen.findViewById(R.id.edtAccountCode)).setText("GL-5005");
        screen.findViewById(R.id.btnConnectWithSupplier).performClick();
        assertEquals("Please login again to getting started", message());
        assertEquals(0, sent("ConnectWithSupplier1", "accCode").size());
    }

    @Test
    public void meetingNotesNeedAStatusAndNotesThenSaveAndListTheNote() throws Exception {
        MeetingNotesActivity screen = meetingNotes();
        Spinner status = screen.findViewById(R.id.spnMeetingStatus);
        // The first entry is the Status prompt, so Interested is at position 1.
        assertEquals(Arrays.asList("Status", "Interested", "Follow up", "Not interested"), texts(status, R.id.txt));
        assertEquals(Arrays.asList("2024-05-08  Follow up", "2024-05-02  Interested"), texts(screen.findViewById(R.id.listMeetingNotes), android.R.id.text1));
        // Submit checks the status first and then the notes, each with a message and no request.
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Select Status", message());
        press(AlertDialog.BUTTON_POSITIVE);
        choose(2);
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please enter meeting notes", message());
        assertEquals(0, sent("UpdateMeetingNotes", "notes").size());
        EditText notes = screen.findViewById(R.id.edtMeetingNotes);
        notes.setText("Call back in June");
        screen.findViewById(R.id.btnSubmit).performClick();
        settle();
        // Follow up at position 2 is sent as statusId 2, the notes field is cleared, and the new
        // note is listed first.
        assertEquals(Arrays.asList("2"), sent("UpdateMeetingNotes", "statusId"));
        assertEquals("", notes.getText().toString());
        assertEquals("Call back in June", texts(screen.findViewById(R.id.listMeetingNotes), android.R.id.text2).get(0));
    }

    @Test
    public void meetingNotesTheServiceRefusesStayForARetry() throws Exception {
        MeetingNotesActivity screen = meetingNotes();
        screen.findViewById(R.id.spnMeetingStatus).performClick();
        choose(1);
        EditText notes = screen.findViewById(R.id.edtMeetingNotes);
        // Notes made only of spaces pass the screen's check and are sent once; after the refusal
        // the text stays and the list still holds two notes.
        notes.setText("   ");
        screen.findViewById(R.id.btnSubmit).performClick();
        settle();
        assertEquals(1, sent("UpdateMeetingNotes", "notes").size());
        assertEquals("   ", notes.getText().toString());
        assertEquals(2, ((ListView) screen.findViewById(R.id.listMeetingNotes)).getCount());
    }

    @Test
    public void withNoTemplatesTheScreenSaysSoAndStopsWaiting() throws Exception {
        // Every template's items are replaced with an empty array before the screen opens.
        for (JsonElement template : area("templates").getAsJsonArray("templates")) {
            template.getAsJsonObject().add("items", new JsonArray());
        }
        ReorderTemplates screen = templates("U100");
        // The empty-list text shows, the spinner has no entries, and loading() is false.
        assertTrue(screen.findViewById(R.id.txtNoShoppingList).isShown());
        assertEquals(0, ((Spinner) screen.findViewById(R.id.spnTemplates)).getCount());
        assertFalse(loading());
    }

    @Test
    public void aUserWhoGoesToTheBasketAfterAnAddIsTakenThere() throws Exception {
        ReorderTemplates screen = templates("U104");
        // For U104 the add sends the user on to Basket, and this screen finishes.
        row(screen, 0).findViewById(R.id.imgPlus).performClick();
        settle();
        assertEquals(Basket.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mainMenuClosesTheScreensLeftOpen() throws Exception {
        // Opening MainMenu finishes each of the five screens opened before it, whichever area they
        // belong to.
        List<Activity> screens = new ArrayList<>();
        screens.add(templates("U100"));
        screens.add(open(SupplierList.class, null));
        screens.add(supplier(0, 0, PendingSuppliersDetail.class));
        screens.add(supplier(2, 0, YouMayKnowSupplierDetail.class));
        screens.add(open(MeetingNotesActivity.class, null));
        open(MainMenu.class, null);
        for (Activity screen : screens) {
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
        }
    }

    // Steps of the jobs

    private ReorderTemplates templates(String userId) throws Exception {
        // Signs the user in, then opens ReorderTemplates through MainMenu's button.
        signIn(userId);
        return fromMenu(R.id.btnReorderTemplates, ReorderTemplates.class);
    }

    private MeetingNotesActivity meetingNotes() throws Exception {
        signIn("U100");
        return fromMenu(R.id.btnMeetingNotes, MeetingNotesActivity.class);
    }

    /** Opens the detail screen of a supplier the list shows in that state. */
    private <T extends Activity> T supplier(int state, int position, Class<T> screen) throws Exception {
        // A fresh SupplierList is opened each time; state picks the spinner entry, and the item
        // click starts the detail, which is then opened with that intent.
        SupplierList list = open(SupplierList.class, null);
        state(list, state);
        shadowOf((ListView) list.findViewById(R.id.lstSuppliers)).performItemClick(position);
        return open(screen, started(list));
    }

    private void state(SupplierList screen, int position) throws Exception {
        // The spinner's click opens its entries as an AlertDialog list, which choose then picks
        // from.
        screen.findViewById(R.id.spnSupplierState).performClick();
        choose(position);
    }

    /** Picks 10+ for the row, types the quantity and sends it; the row's quantity after. */
    private String typeQuantity(Activity screen, int position, String quantity) throws Exception {
        row(screen, position).findViewById(R.id.txtQuantity).performClick();
        // Position 9 is the 10+ entry, which swaps the row's quantity text for an EditText.
        shadowOf(picker()).performItemClick(9);
        settle();
        EditText typed = row(screen, position).findViewById(R.id.edtEditQuantity);
        assertTrue(typed.isShown());
        typed.setText(quantity);
        // IME_ACTION_DONE submits the typed quantity, as the keyboard's done key would.
        typed.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle();
        return text(row(screen, position), R.id.txtQuantity);
    }

    private void tick(Activity screen, int position) {
        row(screen, position).findViewById(R.id.chkTemplate).performClick();
    }

    /** Picks an entry of the list dialog a spinner opened. */
    private void choose(int position) throws Exception {
        // This acts on the latest AlertDialog, so it must follow the click that opened the dialog
        // wanted.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(position);
        settle();
    }

    private ListView picker() throws Exception {
        // settle runs first so the picker dialog is showing before it is looked up.
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The picker's ListView has no id to find it by, so it is taken as the first child of the
        // dialog's content.
        return (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    // What the screens show and send

    private View row(Activity screen, int position) {
        // getChildAt counts laid-out children, so a position matches the adapter position only
        // while the list sits at its top with every row shown.
        return ((ListView) screen.findViewById(R.id.lstTemplates)).getChildAt(position);
    }

    private List<String> names(Activity screen) {
        return texts(screen.findViewById(R.id.lstTemplates), R.id.txtProductName);
    }

    /** The text with that id in each row of a list or spinner, from its adapter's views. */
    private List<String> texts(AdapterView<?> list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A ListView's rows are its children, while a Spinner's entries are built afresh
            // through getDropDownView, since it shows only the selected one.
            View row = list instanceof ListView ? list.getChildAt(i) : ((Spinner) list).getAdapter().getDropDownView(i, null, list);
            texts.add(text(row, textId));
        }
        return texts;
    }

    /** Which rows show the in-basket icon. */
    private String inBasket(Activity screen) {
        String rows = "";
        // Four rows is the size of the first template, which each caller has on screen.
        for (int i = 0; i < 4; i++) {
            rows += row(screen, i).findViewById(R.id.imgBasketCount).isShown() ? "Y" : "N";
        }
        return rows;
    }

    private static String text(View root, int id) {
        // Throws if the id is missing or the view found is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
