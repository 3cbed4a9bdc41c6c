/*
 * Opens the start area's main screen and sends each menu button to its screen through
 * StartScreen.open, so every entry uses the same slide transition. The broadcast sent in onCreate
 * reaches screens registered for it, such as SupplierList, and they finish themselves.
 */
package com.mivenex.swiftcloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivenex.profast.R;

/**
 * The hub: a product search box and one entry per screen that needs no context. Opening it sends
 * "com.swiftcloud.menu", which closes the screens left open.
 */
public class MainMenu extends StartScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.main_menu);
        // Sent after the layout is set. A screen registered for this action, like SupplierList,
        // finishes when it receives it, so arriving here leaves no such screen open behind.
        sendBroadcast(new Intent("com.swiftcloud.menu"));
    }

    public void click(View view) {
        switch (view.getId()) {
            case R.id.btnSearch:
                // The typed text goes under the extra key "serach", and any reader has to use that
                // same spelling. Empty text is passed as an empty string.
                open(new Intent(this, ProductSearch.class).putExtra("serach", text(R.id.edtSearch)));
                break;
            case R.id.btnMediaLibrary:
                open(new Intent(this, MediaLibrary.class));
                break;
            case R.id.btnBasket:
                open(new Intent(this, Basket.class));
                break;
            case R.id.btnHistory:
                open(new Intent(this, History.class));
                break;
            case R.id.btnInvoiceHistory:
                open(new Intent(this, InvoiceHistory.class));
                break;
            case R.id.btnReorderTemplates:
                open(new Intent(this, ReorderTemplates.class));
                break;
            case R.id.btnSuppliers:
                open(new Intent(this, SupplierList.class));
                break;
            case R.id.btnMeetingNotes:
                open(new Intent(this, MeetingNotesActivity.class));
                break;
            case R.id.btnDeliveryCollection:
                open(new Intent(this, DeliveryCollection.class));
                break;
            case R.id.btnChangePassword:
                open(new Intent(this, ChangePassword.class));
                break;
            default:
                break;
        }
    }
}
