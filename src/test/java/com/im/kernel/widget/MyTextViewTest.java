package com.im.kernel.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The one-line text view: the first line of the text set, none for an empty text. */
@RunWith(RobolectricTestRunner.class)
public class MyTextViewTest {

    @Test
    public void anEmptyTextClearsTheLineShown() {
        MyTextView view = new MyTextView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build());
        view.setText("hello");
        assertEquals(1, view.getChildCount());
        view.setText("");
        assertEquals(0, view.getChildCount());
    }
}
