/*
 * Stand-in for the SlidingMenu library, which no package registry serves: only the members
 * ProductSearch calls, written from that caller. The menu is a panel on the right, laid over the
 * screen's content, that shows, hides and toggles when called and tells its listeners when it
 * opened or closed. It does not follow the finger and draws no shadow.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int RIGHT = 1;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private int behindOffset;
    private OnOpenedListener openedListener;
    private OnClosedListener closedListener;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
        // A tap on the content left showing beside the panel closes the menu.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /** The panel is always on the right. */
    public void setMode(int mode) {
    }

    /** The menu moves only when called, so no touch mode applies. */
    public void setTouchModeAbove(int mode) {
    }

    /** No shadow is drawn. */
    public void setShadowWidthRes(int resId) {
    }

    /** No shadow is drawn. */
    public void setShadowDrawable(int resId) {
    }

    /** How much of the content stays showing to the panel's left; set it before setMenu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
    }

    /** How dark the content beside the open panel is, from 0 to 1. */
    public void setFadeDegree(float degree) {
        setBackgroundColor(Color.argb((int) (degree * 255), 0, 0, 0));
    }

    /** Lays the menu over the activity's content. */
    public void attachToActivity(Activity activity, int slideStyle) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Fills the panel with the layout; its views are then found through findViewById. */
    public void setMenu(int layoutResId) {
        View menu = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.END);
        params.leftMargin = behindOffset;
        // Taps inside the panel stay there and do not close it.
        menu.setClickable(true);
        addView(menu, params);
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        closedListener = listener;
    }

    public void showMenu(boolean animate) {
        // animate is ignored and the panel shows at once, where the library slides it in when
        // animate is true.
        setVisibility(VISIBLE);
        if (openedListener != null) {
            openedListener.onOpened();
        }
    }

    /** Shows the menu when it is hidden, hides it when it shows. */
    public void toggle() {
        if (getVisibility() != VISIBLE) {
            showMenu(true);
            return;
        }
        setVisibility(GONE);
        if (closedListener != null) {
            closedListener.onClosed();
        }
    }
}
