/*
 * Starts CateActivity and walks its decor view depth first, printing the text of every TextView.
 * It then draws the same view into an ARGB_8888 bitmap of the view's own size and writes it as a
 * PNG. Native graphics mode makes the drawing produce real pixels.
 */
package gov.jalbera.nhsag2020;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: launches CateActivity, the launcher, under Robolectric (the Android host here),
 * prints the screen's texts and saves it as target/start.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(CateActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The size comes from the decor view as laid out by setup; Bitmap.createBitmap throws if
        // either side is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved: target/start.png");
    }

    /**
     * Recursion reaches every descendant; a view that is not a ViewGroup ends its branch.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView)
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
