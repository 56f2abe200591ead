/*
 * Starts the server, launches MainActivity, delivers any pending pushes, then prints the visible
 * fragment's tag and every visible non-empty text on screen. When the robolectric.graphicsMode
 * system property is NATIVE, it also draws the decor view into a 1080 by 1920 bitmap and writes
 * target/screenshot.png.
 */
package com.ixsavo.shoppinglist;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start here: launches MainActivity under Robolectric, its host, with the server
 * stand-in running, prints the texts on the screen and, where Robolectric's native graphics exist
 * (x86_64), saves a screenshot. Run by ./start, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        // Pushes are delivered before printing, so the texts include what they changed.
        AppHost.deliverPushes(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken());
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getVisibleFragmentTag());
        printTexts(root);
        if (GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode"))) {
            // The root needs a measure and layout pass at the bitmap's size before draw, or it has
            // no size to draw.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File file = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } else {
            System.out.println("Screenshot skipped: Robolectric's native graphics run on x86_64 only.");
        }
        // Runs only if every step above succeeded; after an exception the server is left running.
        AppHost.server.stop();
    }

    /**
     * Depth-first over the view tree. A view that is not VISIBLE cuts off its whole subtree, and
     * TextViews with empty text print nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
