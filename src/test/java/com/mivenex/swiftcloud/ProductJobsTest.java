/*
 * Drives the product screens through the stub service, from the main menu's search to the screens
 * it leads to. It covers paged search, filters chosen in a separate options screen, the stock
 * check and product details with their tech sheets. It also covers the media library's grouping
 * and the viewer's e-mail and share actions, plus a pass of each screen through its lifecycle
 * while offline. search() clears the request log once the menu has started the search, so
 * modules() lists only the search screen's own requests. rest() waits until the request log stops
 * growing, which lets paged and chained requests finish.
 */
package com.mivenex.swiftcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivenex.profast.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.DocGroup;
import unnamed.DocItem;
import unnamed.Product;

/**
 * The product and document jobs, each from the screen a user starts it from, against the stand-in:
 * the search and its filters, the stock check, the product's tech sheets, the tech sheet viewer
 * and the media library.
 */
public class ProductJobsTest extends AppHarness {

    /**
     * Every test starts signed in as U100, which the e-mail dialog pre-fills from.
     */
    @Before
    public void signInJo() {
        signIn("U100");
    }

    @Test
    public void searchFromTheMenuLoadsEveryPageAndShowsTheMessageOnce() throws Exception {
        // An empty query loads pages 1, 2 and 3, giving 20 products in all.
        ProductSearch search = search("");
        assertEquals(List.of("SearchProducts", "SearchProducts", "SearchProducts"), modules());
        assertEquals(List.of("1", "2", "3"), sent("SearchProducts", "page"));
        assertEquals(20, products(search).getAdapter().getCount());
        List<String> messages = new ArrayList<>();
        // Every shown alert is collected, so a message shown once per page would show up as a
        // duplicate here.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
            }
        }
        assertEquals(List.of("20 products match. Use the filters to narrow the search."), messages);
        assertFalse(search.isFinishing());
    }

    @Test
    public void aSearchThatFindsNothingClosesWithResultOk() throws Exception {
        // With countFiltersFlag set to "Y" and the user signed in again, a search that matches
        // nothing finishes the screen with RESULT_OK.
        area("start").getAsJsonObject("scheme").addProperty("countFiltersFlag", "Y");
        signIn("U100");
        ProductSearch search = search("no such thing");
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
    }

    @Test
    public void filtersArePickedAppliedAndReset() throws Exception {
        area("start").getAsJsonObject("scheme").addProperty("countFiltersFlag", "Y");
        signIn("U100");
        ProductSearch search = search("");
        // With the flag set, CountFilters and DisplayFilters are sent before the first
        // SearchProducts.
        assertEquals(List.of("CountFilters", "DisplayFilters", "SearchProducts"), modules().subList(0, 3));
        ListView panel = search.findViewById(R.id.list_filterNames);
        assertEquals("Brand", text(panel, 0, R.id.txtFilterName));
        assertEquals("Colour", text(panel, 1, R.id.txtFilterName));
        // The filter menu is the panel's grandparent, and the container click makes it visible.
        View menu = (View) panel.getParent().getParent();
        search.findViewById(R.id.rl_filtercontainer).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        // Brand, at position 0, opens FilterOptionsList. Its option 2 is picked and Done returns
        // the choice.
        shadowOf(panel).performItemClick(0);
        Intent pick = started(search);
        FilterOptionsList options = open(FilterOptionsList.class, pick);
        ListView optionList = options.findViewById(R.id.listFilterOptions);
        assertEquals("Makita", optionList.getAdapter().getItem(2));
        optionList.performItemClick(null, 2, 2);
        options.findViewById(R.id.btnFilterOptionsDone).performClick();
        // The options screen's result is handed to the search by hand, after which the header
        // counts one filter.
        shadowOf(search).receiveResult(pick, shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());
        rest();
        TextView header = search.findViewById(R.id.txtFilters);
        assertEquals("Filters (1)", header.getText().toString());
        assertEquals("Makita", text(panel, 0, R.id.txtFilterSelected));

        // The log is cleared so that only the filtered search is checked. It takes two
        // SearchProducts pages and sends the pick in selectedValues.
        stub.requests.clear();
        search.findViewById(R.id.btn_filterDone).performClick();
        rest();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(List.of("SearchProducts", "SearchProducts"), modules());
        assertEquals("Makita", stub.requests.get(0).msg.getAsJsonArray("filters").get(0).getAsJsonObject()
                .getAsJsonArray("selectedValues").get(0).getAsString());
        ListView list = products(search);
        assertEquals(5, list.getAdapter().getCount());
        // The five matching products may come in any order, so each one is checked against the
        // set.
        for (int i = 0; i < 5; i++) {
            assertTrue(List.of("P001", "P005", "P007", "P012", "P016").contains(((Product) list.getAdapter().getItem(i)).getId()));
        }

        // Reset clears the header count and the selected value.
        search.findViewById(R.id.btn_filterReset).performClick();
        rest();
        assertEquals("Filters", header.getText().toString());
        assertEquals("", text(panel, 0, R.id.txtFilterSelected));
    }

    @Test
    public void theStockControlOpensTheRowsFreeStockAndBackKeepsTheRow() throws Exception {
        ProductSearch search = search("");
        ListView list = products(search);
        // Row 18's product is kept so it can be compared after the stock screen returns.
        Product product = (Product) list.getAdapter().getItem(18);
        assertEquals("CH-SCR-500", product.getSku());
        stub.requests.clear();
        list.getAdapter().getView(18, null, list).findViewById(R.id.btnStock).performClick();
        settle();
        assertEquals(List.of("CH-SCR-500"), sent("GetFreeStock", "sku"));
        ShadowActivity.IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
        // The stock check is started for result with code 223, and row 18 is passed in
        // itemPosition.
        assertEquals(223, opened.requestCode);
        assertEquals(18, opened.intent.getIntExtra("itemPosition", -1));

        StockCheckActivity stock = open(StockCheckActivity.class, opened.intent);
        assertEquals("Wood Screws 4x40 Box of 500", ((TextView) stock.findViewById(R.id.txtProductName)).getText().toString());
        assertEquals("CH-SCR-500", ((TextView) stock.findViewById(R.id.txtSKUValue)).getText().toString());
        // Two locations hold 110 free, and row 1 is Glasgow with 30.
        assertEquals("110 free in 2 location(s)", ((TextView) stock.findViewById(R.id.txtMessage)).getText().toString());
        ListView locations = stock.findViewById(R.id.lstFreeStock);
        assertEquals("Glasgow", text(locations, 1, R.id.txtLocation));
        assertEquals("30", text(locations, 1, R.id.txtQuantity));
        stock.onBackPressed();
        assertTrue(stock.isFinishing());
        // Back is pressed and its result handed over, and neither the result nor rest() sends any
        // request beyond GetFreeStock. Row 18 still holds the same product.
        shadowOf(search).receiveResult(opened.intent, shadowOf(stock).getResultCode(), shadowOf(stock).getResultIntent());
        rest();
        assertEquals(List.of("GetFreeStock"), modules());
        assertEquals(product, list.getAdapter().getItem(18));
    }

    @Test
    public void productDetailsListsTheTechSheetsOpensAndEmailsOne() throws Exception {
        ProductSearch search = search("cordless");
        ListView list = products(search);
        list.getAdapter().getView(0, null, list).performClick();
        ProductDetails details = open(ProductDetails.class, started(search));
        assertEquals("Cordless Drill 18V", ((TextView) details.findViewById(R.id.txtProductName)).getText().toString());
        assertEquals("AT-DRL-100", ((TextView) details.findViewById(R.id.txtProductSku)).getText().toString());
        // The image URL is the image base plus the SKU in lower case with ".png".
        assertEquals(app.getImageBaseUrl() + "products/at-drl-100.png", details.getIntent().getStringExtra("url"));
        ListView sheets = details.findViewById(R.id.listTechSheets);
        assertEquals("Drill data sheet", text(sheets, 0, R.id.txtDocName));
        assertEquals("Drill safety sheet", text(sheets, 1, R.id.txtDocName));
        // With no theme colour the email button takes the primary colour.
        area("start").getAsJsonObject("scheme").addProperty("themeColor", "");
        signIn("U100");
        assertEquals(Color.parseColor(area("start").getAsJsonObject("scheme").get("primaryColor").getAsString()),
                ((GradientDrawable) sheets.getAdapter().getView(0, null, sheets).findViewById(R.id.btn_emailTechsheet).getBackground()).getColor().getDefaultColor());

        // Clicking sheet 1 starts the viewer on that sheet's PDF under the image base.
        sheets.getAdapter().getView(1, null, sheets).findViewById(R.id.relRow).performClick();
        Intent viewer = started(details);
        assertEquals(ProductTechSheetViewer.class.getName(), viewer.getComponent().getClassName());
        assertEquals(app.getImageBaseUrl() + "techsheets/at-drl-100-safety.pdf", viewer.getStringExtra("url"));

        sheets.getAdapter().getView(0, null, sheets).findViewById(R.id.btn_emailTechsheet).performClick();
        // The first address is expected pre-filled; the second is refused for having no "@" and
        // the third is sent.
        email("jo.baker@example.com", "sheet.example.com", "buyer@example.com");
        assertEquals("at-drl-100-data.pdf", sent("EmailTechSheet", "fileName").get(0));
        assertEquals("at-drl-100-data.pdf sent to buyer@example.com", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theMediaLibraryGroupsDocumentsAndTheViewerShowsEmailsAndSharesOne() throws Exception {
        MediaLibrary library = open(MediaLibrary.class, new Intent());
        rest();
        ExpandableListView media = library.findViewById(R.id.listMedia);
        ExpandableListAdapter groups = media.getExpandableListAdapter();
        assertEquals(3, groups.getGroupCount());
        assertEquals("Safety|Site safety rules|Ladder safety", group(groups, 0));
        assertEquals("Catalogues|Price list 2024|Power tools catalogue", group(groups, 1));
        assertEquals("Uncategorized|Delivery terms|Returns form", group(groups, 2));
        // A missing category joins the empty ones; a category differing in case is a group of its own.
        DocItem[] docs = new Gson().fromJson("[{name:'A',sortOrder:'1'},{name:'B',category:'Safety',sortOrder:'2'},{name:'C',category:'',sortOrder:'3'},"
                + "{name:'D',category:'',sortOrder:'4'},{name:'E',category:'safety',sortOrder:'5'},{name:'F',category:'Safety',sortOrder:'6'}]", DocItem[].class);
        StringBuilder grouped = new StringBuilder();
        for (DocGroup group : library.groupByCategory(new ArrayList<>(Arrays.asList(docs)))) {
            grouped.append(' ').append(group.getName()).append(':');
            group.getItems().forEach(doc -> grouped.append(doc.getName()));
        }
        assertEquals(" Uncategorized:ACD Safety:BF safety:E", grouped.toString());

        // Group 2, child 1 is the returns form, which opens the viewer with fromMedia set.
        groups.getChildView(2, 1, true, null, media).performClick();
        Intent opened = started(library);
        assertTrue(opened.getBooleanExtra("fromMedia", false));
        String url = app.getImageBaseUrl() + "docs/returns-form.pdf";
        assertEquals(url, opened.getStringExtra("url"));
        ProductTechSheetViewer viewer = open(ProductTechSheetViewer.class, opened);
        WebView web = viewer.findViewById(R.id.webView);
        // The viewer loads the document through the embedded viewer URL, with the document URL
        // appended.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + url, shadowOf(web).getLastLoadedUrl());

        stub.requests.clear();
        // This e-mail dialog's field is not checked, because the expected address is null.
        viewer.findViewById(R.id.imgTechSheet).performClick();
        email("jo.baker@example.com", "not-an-email", "buyer@example.com");
        assertEquals(List.of("returns-form.pdf"), sent("EmailTechSheet", "fileName"));

        assertEquals(View.VISIBLE, viewer.findViewById(R.id.ivShare).getVisibility());
        // Share queues a single download of the document's URL.
        viewer.findViewById(R.id.ivShare).performClick();
        DownloadManager downloads = (DownloadManager) viewer.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertEquals(1, queued.getCount());
        queued.moveToFirst();
        long id = queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals(Uri.parse(url), shadowOf(shadowOf(downloads).getRequest(id)).getUri());
        // The completion broadcast carries the download id, so the viewer shares the file through
        // a chooser with a FileProvider URI.
        viewer.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
        Intent chooser = started(viewer);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getString(R.string.file_provider_authority), file.getAuthority());
        assertTrue(file.getPath().endsWith("/Download/returns-form.pdf"));
        // Opening the main menu makes the viewer finish.
        open(MainMenu.class, null);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void screensOpenedOfflineResumeAndCloseWithoutTheirViews() throws Exception {
        // With no active network, every screen is set up, paused, resumed, paused again, stopped
        // and destroyed, and none sends a request.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : List.of(MediaLibrary.class, ProductTechSheetViewer.class, StockCheckActivity.class, ProductSearch.class,
                MeetingNotesActivity.class, ReorderTemplates.class, YouMayKnowSupplierDetail.class, PendingSuppliersDetail.class,
                OrderApproval.class, PaymentScreen.class, DeliveryCollection.class)) {
            Robolectric.buildActivity(screen, new Intent()).setup().pause().resume().pause().stop().destroy();
        }
        assertEquals(List.of(), modules());
    }

    /** Searches from the main menu's search box and opens ProductSearch from the Intent it sends. */
    private ProductSearch search(String query) throws Exception {
        // Starts on the menu and types the query, and the search button starts ProductSearch.
        MainMenu menu = open(MainMenu.class, new Intent());
        ((EditText) menu.findViewById(R.id.edtSearch)).setText(query);
        menu.findViewById(R.id.btnSearch).performClick();
        // The log is cleared here, so requests sent by the menu are not counted in the search's.
        stub.requests.clear();
        ProductSearch search = open(ProductSearch.class, started(menu));
        rest();
        return search;
    }

    /**
     * Checks the open e-mail dialog's address, puts each address in turn and presses send: an
     * invalid one is refused on the field and sends nothing, a valid one is sent.
     */
    private void email(String expected, String... addresses) throws Exception {
        // The dialog is taken as the latest alert after pending work has run.
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(R.id.edtEmailTechSheet);
        if (expected != null) {
            assertEquals(expected, field.getText().toString());
        }
        for (String address : addresses) {
            field.setText(address);
            // The error is cleared each time, so an error left from the previous address cannot
            // pass the check.
            field.setError(null);
            int before = stub.requests.size();
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            rest();
            // The test treats an address as valid when it contains "@". A valid one clears the
            // error, sends one request and closes the dialog; an invalid one does the opposite.
            boolean valid = address.contains("@");
            assertEquals(valid ? null : app.getString(R.string.enter_email), field.getError() == null ? null : field.getError().toString());
            assertEquals(valid ? 1 : 0, stub.requests.size() - before);
            assertEquals(valid, !dialog.isShowing());
        }
    }

    /** Runs the app until the stand-in takes no more requests. */
    private void rest() throws InterruptedException {
        // Each pass runs the looper, sleeps 100 ms and runs it again. Passes repeat until the
        // request count stops changing across one pass.
        int seen;
        do {
            seen = stub.requests.size();
            settle();
            Thread.sleep(100);
            settle();
        } while (stub.requests.size() != seen);
    }

    private static ListView products(ProductSearch search) {
        return search.findViewById(R.id.listProducts);
    }

    /**
     * Builds a new row at the position and reads one TextView from it.
     */
    private static String text(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** A group's name and its documents' names, joined by "|". */
    private static String group(ExpandableListAdapter adapter, int group) {
        // Builds the group name, then "|" and each child's name, for example "Safety|Site safety
        // rules|Ladder safety".
        StringBuilder text = new StringBuilder(((TextView) adapter.getGroupView(group, true, null, null).findViewById(R.id.txtGroupName)).getText());
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            text.append('|').append(((TextView) adapter.getChildView(group, i, false, null, null).findViewById(R.id.txtDocName)).getText());
        }
        return text.toString();
    }
}
