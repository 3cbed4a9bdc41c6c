package com.mivenex.swiftcloud;

import android.app.Activity;

/**
 * A screen that binds its views in init() once it may start.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Binds the screen's views; nothing in this class calls it.
     */
    protected abstract void init();
}
