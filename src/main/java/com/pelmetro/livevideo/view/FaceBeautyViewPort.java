/*
 * Portrait counterpart of the beauty panel, using the platform SeekBar and reporting through the
 * listener interface declared by FaceBeautyViewLand. The two bars share one change callback that
 * keeps the last accepted beauty and whitening values, refreshes the matching label and passes
 * both values to the listener. setValues fills the labels and bars from outside values.
 */
package com.pelmetro.livevideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnelia.app.R;

public class FaceBeautyViewPort extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    View rootView;
    Context context;

    //美颜seekbar
    private SeekBar beautySeekBar;
    //美白seekbar
    private SeekBar whiteningSeekBar;
    //美白和美颜的TextView
    private TextView whiteningNumText;
    private TextView beautyNumText;
    //美白美颜的值
    private int whiteningValue;
    private int beautyValue;
    /**
     * 美颜接口
     */
    private FaceBeautyViewLand.BeautyFilterListener listener;

    private LinearLayout facebeautyLayout;

    public void setBeautyFilterInterface(FaceBeautyViewLand.BeautyFilterListener listener) {
        this.listener = listener;
    }

    public FaceBeautyViewPort(Context context) {
        super(context);
        init(context);
    }

    public FaceBeautyViewPort(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FaceBeautyViewPort(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context c) {
        context = c;
        // attachToRoot true makes inflate return this view, so getView returns the panel itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.zb_view_beauty_port, this, true);

        facebeautyLayout = (LinearLayout) rootView.findViewById(R.id.layoutFaceBeauty);
        beautySeekBar = (SeekBar) rootView.findViewById(R.id.beauty_seekbar);
        whiteningSeekBar = (SeekBar) rootView.findViewById(R.id.whitening_seekbar);
        whiteningNumText = (TextView) rootView.findViewById(R.id.tv_whiteningnum);
        beautyNumText = (TextView) rootView.findViewById(R.id.tv_beautynum);

        beautySeekBar.setOnSeekBarChangeListener(this);
        whiteningSeekBar.setOnSeekBarChangeListener(this);
    }

    public View getView() {
        return rootView;
    }

    /**
     * SeekBar.setProgress calls onProgressChanged with fromUser false when the value changes. So
     * this also updates the stored values and notifies the listener, for values up to 9.
     */
    public void setValues(int beauty, int whitening) {
        beautyNumText.setText(beauty + "");
        whiteningNumText.setText(whitening + "");
        beautySeekBar.setProgress(beauty);
        whiteningSeekBar.setProgress(whitening);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so programmatic and dragged changes are treated alike. Anything
        // above 9 is dropped with no update or listener call.
        if(progress > 9){
            return;
        }

        // The view id picks which value changes, and the other keeps its last accepted value. For
        // example, whitening at 3 followed by beauty moved to 5 reports (5, 3).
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

    /**
     * Touch start and stop need no handling, because values are reported on every progress change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
