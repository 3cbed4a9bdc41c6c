/*
 * Launches Splash under Robolectric with native graphics. It then lets the main looper run and
 * follows whichever activity the current screen started, for at most ten screens. A depth-first
 * walk of each screen's view tree prints its visible, non-empty texts. The screen it stops on is
 * measured, laid out and drawn into a 480 by 800 bitmap, which is written out as a PNG.
 */
package com.mivenex.swiftcloud;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start, hosted by Robolectric: opens Splash against the service stand-in, follows
 * each screen the app opens until it rests, prints the texts of each, and saves the last one as
 * target/last-screen.png. Run by the README's start command, not by the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        // Ten steps bound the walk, so screens that keep starting each other still end the loop;
        // the last one built is the one drawn.
        for (int step = 0; step < 10; step++) {
            settle();
            // Idling moves the paused main looper's clock forward two seconds, so delayed messages
            // due within that time run before the texts are read and the next start is looked up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            settle();
            System.out.println("== " + screen.getClass().getSimpleName());
            print(screen.getWindow().getDecorView());
            // getNextStartedActivity takes the recorded intent off Robolectric's list, so a start
            // is followed only once; null means the screen has come to rest.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                break;
            }
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly the bitmap's size before drawing, so
        // it fills the 480 by 800 canvas.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(bitmap));
        // The target directory has to exist already, because FileOutputStream does not create
        // parent directories.
        try (FileOutputStream out = new FileOutputStream(new File("target", "last-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view) {
        // Views that are not VISIBLE are skipped together with all their children, so INVISIBLE
        // and GONE subtrees print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
