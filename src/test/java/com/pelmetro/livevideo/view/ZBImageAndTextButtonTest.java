/*
 * Checks that ZBImageAndTextButton draws its text with the size given to setTextSize, by drawing
 * into a Canvas that records the paint's text size on each drawText call.
 */
package com.pelmetro.livevideo.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The image button's text, drawn over its image. */
@RunWith(RobolectricTestRunner.class)
public class ZBImageAndTextButtonTest {
    @Test
    public void textIsDrawnAtTheSizeSet() {
        ZBImageAndTextButton button = new ZBImageAndTextButton(RuntimeEnvironment.getApplication());
        // Gives the button 200 × 60 bounds so draw has an area to work in.
        button.layout(0, 0, 200, 60);
        button.setText("关注");
        button.setTextSize(30f);
        final float[] drawnSize = {0};
        button.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawnSize[0] = paint.getTextSize();
            }
        });
        // A delta of 0 requires exactly 30: no scaling between setTextSize and drawing.
        assertEquals(30f, drawnSize[0], 0f);
    }
}
