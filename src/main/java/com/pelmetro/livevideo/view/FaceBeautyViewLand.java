/*
 * Landscape panel with two vertical sliders, one for a beauty level and one for a whitening level,
 * each shown beside a number. A slider callback stores the moved value in beautyValue or
 * whiteningValue, updates its label and reports both stored values together to the
 * BeautyFilterListener, if one is set. setValues pushes outside values into the labels and
 * sliders.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.app.R;

public class FaceBeautyViewLand extends LinearLayout implements VerticalSeekBar.OnVerticalSeekBarChangeListener {
    View rootView;
    Context context;

    //美颜seekbar
    private VerticalSeekBar beautySeekBar;
    //美白seekbar
    private VerticalSeekBar whiteningSeekBar;
    //美白和美颜的TextView
    private TextView whiteningNumText;
    private TextView beautyNumText;
    //美白美颜的值
    private int whiteningValue;
    private int beautyValue;
    /**
     * 美颜接口
     */
    private BeautyFilterListener listener;

    public void setBeautyFilterInterface(BeautyFilterListener listener) {
        this.listener = listener;
    }

    /**
     * 美颜、美白回调
     */
    public interface BeautyFilterListener {
        void onBeautyValuesChanged(int beautyValue, int whiteningValue);
    }


    public FaceBeautyViewLand(Context context) {
        super(context);
        init(context);
    }

    public FaceBeautyViewLand(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceBeautyViewLand(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context c) {
        context = c;
        // With attachToRoot true, the inflated layout is added to this view and inflate returns
        // this view, so rootView and getView refer to the panel itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.zb_view_beauty_land, this, true);

        beautySeekBar = (VerticalSeekBar) rootView.findViewById(R.id.beauty_seekbar);
        whiteningSeekBar = (VerticalSeekBar) rootView.findViewById(R.id.whitening_seekbar);
        whiteningNumText = (TextView) rootView.findViewById(R.id.tv_whiteningnum);
        beautyNumText = (TextView) rootView.findViewById(R.id.tv_beautynum);

        beautySeekBar.setOnVerticalSeekBarChangeListener(this);
        whiteningSeekBar.setOnVerticalSeekBarChangeListener(this);
    }

    public View getView() {
        return rootView;
    }

    /**
     * Sets the labels and bars directly; the stored values follow only if the bar reports the
     * change back through onProgressChanged.
     */
    public void setValues(int beauty, int whitening) {
        beautyNumText.setText(beauty + "");
        whiteningNumText.setText(whitening + "");
        beautySeekBar.setProgress(beauty);
        whiteningSeekBar.setProgress(whitening);
    }

    @Override
    public void onProgressChanged(VerticalSeekBar seekBar, int progress) {
        // Progress above 9 is ignored entirely, with no field, label or listener update, so only
        // values up to 9 are stored and reported.
        if (progress > 9) {
            return;
        }

        // Both bars share this callback, so the view id tells which value to update. An event from
        // any other id still reaches the listener with unchanged values.
        if (seekBar.getId() == R.id.beauty_seekbar) {
            beautyValue = progress;
            beautyNumText.setText(beautyValue + "");
        } else if (seekBar.getId() == R.id.whitening_seekbar) {
            whiteningValue = progress;
            whiteningNumText.setText(whiteningValue + "");
        }

        if (listener != null) {
            listener.onBeautyValuesChanged(beautyValue, whiteningValue);
        }
    }
}
