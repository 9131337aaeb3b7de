/*
 * Layout that wraps a string into lines by measuring each character against the screen width minus
 * padding. It then shows only the first line as a single TextView, ending it with "..." when the
 * text needed more lines. setText stores the string, clears old lines and rebuilds the child; size
 * and color come from the android textSize and textColor attributes. A static helper turns
 * full-width characters into half-width ones.
 */
package com.im.kernel.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class MyTextView extends LinearLayout {

    private float density = 0; // 设备的像素密度
    private int textSize; // 字符大小
    private int textColor;// 字符颜色

    private String text;

    private final String namespace = "http://schemas.android.com/apk/res/android";
    private Context context;
    private Vector<String> m_vector= new Vector<String>();

    public DisplayMetrics displayMetrics;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setOrientation(LinearLayout.VERTICAL);
        displayMetrics = context.getResources().getDisplayMetrics();
        density = displayMetrics.density;
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize});
        // Reads the size in pixels (default 16sp) and divides by scaledDensity to keep a rounded
        // sp value; 48 px at scaledDensity 3 gives 16.
        textSize = Math.round(a.getDimension(0, 16 * displayMetrics.scaledDensity) / displayMetrics.scaledDensity);
        a.recycle();
        textColor = attrs.getAttributeIntValue(namespace, "textColor", Color.BLACK);
    }  //构造方法

    private boolean isSpecialChar(char s) {
        // Punctuation listed in specialChar is kept at the end of a line rather than starting the
        // next one.
        return specialChar.contains(String.valueOf(s));
    }

    public static String specialChar=",!.;?)，。？；）！";

    public void showText() {
        int mHeight;
        int i;
        int m_pos=0;
        int m_lCount=0;
        int curWidth=0;
        float[] widths=new float[1];
        int m=text.length();

        Paint paint = new Paint();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextSize(textSize * density);


        FontMetrics fm = paint.getFontMetrics();

        mHeight = (int) Math.ceil(fm.descent - fm.top);
        // Uses the full screen width, not this view's measured width.
        int width=displayMetrics.widthPixels-getPaddingLeft()-getPaddingRight();
        for(i=0;i<m;i++){

            char s=text.charAt(i);
            paint.getTextWidths(String.valueOf(s), widths);
            curWidth+=(int)Math.ceil(widths[0]);

            // On overflow the line ends before character i, or after it if it is listed
            // punctuation; i-- makes the loop measure that character again as the first of the
            // next line. With width 100 and 30 px per character, overflow hits at i=3 and the line
            // is characters 0 to 2.
            if(curWidth>width){
                m_lCount++;
                if(isSpecialChar(s)){
                    i++;
                }

                m_vector.addElement(text.substring(m_pos, i));//从m_pos开始截取信息，到i结束，m_pos是开始的一段
                m_pos=i;
                i--;
                curWidth=0;
            }
            else if(i==m-1){
                m_lCount++;
                m_vector.addElement(text.substring(m_pos,m));
            }
        }

        this.removeAllViews();
        // Only the first line is shown. An empty text leaves m_vector empty, so no line is shown.
        for(i=0;i<1 && i<m_vector.size();i++) {
            TextView t=new TextView(context);
            t.setTextSize(textSize);
            t.setTextColor(textColor);
            t.setSingleLine();
            t.setGravity(Gravity.NO_GRAVITY);
            if(m_lCount>1){
                // Text that wrapped loses the last five characters of its first line to make room
                // for the ellipsis.
                t.setText(m_vector.get(i).substring(0,m_vector.get(i).length()-5)+"...");
            }
            else
                t.setText(m_vector.get(i));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(t,params);
        }

    }
    public static String toDBC(String input) {//toDBC转换全角半角的方法
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Char 12288 becomes a plain space; chars 65281 to 65374 shift down by 65248, so 65281
            // becomes 33, '!'.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }
    public void setText(String str) {
        text=str;
        // Cleared first because showText only appends lines.
        this.m_vector.clear();
        showText();
    }

}
