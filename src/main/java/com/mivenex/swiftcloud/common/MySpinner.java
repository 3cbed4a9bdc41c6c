/*
 * Has only the constructor that layout inflation calls, so it can be declared in XML.
 */
package com.mivenex.swiftcloud.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * The app's spinner.
 */
public class MySpinner extends Spinner {

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
