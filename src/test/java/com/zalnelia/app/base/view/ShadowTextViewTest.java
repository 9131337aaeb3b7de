package com.zalnelia.app.base.view;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.zalnelia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the glow is drawn as on a device
public class ShadowTextViewTest {

    /** A text colour set in the layout leaves the glow around the box (10px wide at this density). */
    @Test
    public void aTextColourLeavesTheGlowAroundTheBox() {
        ShadowTextView view = new ShadowTextView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.shadowTextColor, "#FF333333").build());
        view.layout(0, 0, 200, 100);
        Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        assertTrue(Color.alpha(frame.getPixel(100, 8)) > 0); // just above the box
    }
}
