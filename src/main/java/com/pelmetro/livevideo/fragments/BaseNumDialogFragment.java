/*
 * A dialog that asks for a whole number between 1 and 2000000 and reports it to a
 * NumDialogListener. The constructor's dialogType picks both the style in onCreate and the layout
 * in onCreateView: 1 gives the portrait layout, and any other value gives full screen with the
 * landscape layout. initViews then wires the confirm button, a tap-to-close top area and a watcher
 * that clamps the input. onStart stretches the window to fill the screen.
 */
package com.pelmetro.livevideo.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.utils.BlurUtil;
import com.pelmetro.livevideo.utils.CommonUtils;

@SuppressLint("ValidFragment")
public class BaseNumDialogFragment extends DialogFragment {

    Context context;
    private EditText numberInput;
    private Button confirmButton;
    private RelativeLayout topLayout;
    ScrollView scrollView;
    private View contentView;
    NumDialogListener listener;
    private int maxValue = 2000000;
    private int minValue = 1;
    private int dialogType;

    /**
     * Context and dialogType are kept in fields set by this constructor, not in fragment
     * arguments.
     */
    public BaseNumDialogFragment(Context context, int dialogType) {
        this.context = context;
        this.dialogType = dialogType;
    }

    public void setListener(NumDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (1 == dialogType) {
            setStyle(STYLE_NORMAL, R.style.zb_DialogFragmentStyle);
        } else {
            setStyle(STYLE_NORMAL, R.style.zb_FullScreen);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature is requested before the content view is returned, and the background
        // is made transparent so only the layout shows.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        if (1 == dialogType) {
            contentView = inflater.inflate(R.layout.zb_dialogfragment_basenum, null);
        } else {
            contentView = inflater.inflate(R.layout.zb_dialogfragment_landscapebasenum, null);
        }
        initViews();
        return contentView;
    }

    private void initViews() {
        numberInput = (EditText) contentView.findViewById(R.id.et_addnum);
        confirmButton = (Button) contentView.findViewById(R.id.btn_confirm);
        topLayout = (RelativeLayout) contentView.findViewById(R.id.rl_top);
        scrollView = (ScrollView) contentView.findViewById(R.id.sl_addnum);

        // Background is the function backdrop image run through BlurUtil with a value of 1f.
        Drawable drawable = new BitmapDrawable(BlurUtil.blurBitmap(context,
                BitmapFactory.decodeResource(getResources(), R.drawable.zb_img_functionbg), 1f));
        scrollView.setBackground(drawable);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm passes the raw text on only when a listener is set and the field is not
                // empty; the dialog is not closed here.
                if (listener != null) {
                    String numStr = numberInput.getText().toString();
                    if (!CommonUtils.isEmpty(numStr)) {
                        listener.onConfirm(numberInput.getText().toString());
                    }
                }
            }
        });
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() already notifies the listener and hides the keyboard, so tapping this
                // area calls onDismissed twice, and onDestroy calls it again; listeners must
                // tolerate repeat calls.
                dismiss();
                CommonUtils.hideKeyboard((Activity) CommonUtils.scanForActivity(context), numberInput);
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Out-of-range values are replaced: typing 2500000 gives 2000000 with the cursor
                // at the end, and 0 gives 1. Each setText re-enters this watcher, which stops once
                // the value is in range.
                if (!CommonUtils.isEmpty(s.toString())) {
                    int current = Integer.parseInt(s.toString());
                    if (current > maxValue) {
                        numberInput.setText(String.valueOf(maxValue));
                        numberInput.setSelection(String.valueOf(maxValue).length());
                    } else if (current < minValue) {
                        numberInput.setText(String.valueOf(minValue));
                        numberInput.setSelection(numberInput.getSelectionEnd());
                    }
                    // Strips leading zeros by parsing and reprinting, so 007 becomes 7.
                    if (s.toString().indexOf("0") == 0) {
                        String num = String.valueOf(Integer.parseInt(numberInput.getText().toString()));
                        numberInput.setText(num);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Docks the window at the bottom and makes it match the parent in both directions, with a
        // transparent background.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        super.show(fm, tag);
    }

    @Override
    public void dismiss() {
        if (listener != null) {
            listener.onDismissed();
        }
        CommonUtils.hideKeyboard((Activity) CommonUtils.scanForActivity(context),
                numberInput);
        super.dismiss();
    }

    @Override
    public void onDestroy() {
        // Notifies again on destruction, so closes that bypass dismiss() still reach the listener.
        super.onDestroy();
        if (listener != null) {
            listener.onDismissed();
        }
    }

    /**
     * onConfirm receives the text as typed after the watcher's clamping; onDismissed may arrive
     * several times per close.
     */
    public interface NumDialogListener {
        void onDismissed();

        void onConfirm(String number);
    }
}
