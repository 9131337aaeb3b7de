/*
 * Shows a bottom-anchored comment input dialog whose send button, keyboard action and background
 * tap are forwarded to a CommentActionListener, along with every text change. The caller builds it
 * with a Context, starting text and window height, then calls show, which also toggles the soft
 * keyboard through that Context. onCreateView inflates the layout and wires the views, and onStart
 * pins the window to the bottom at full width and dialogHeight. The current text and height are
 * saved and restored across recreation, and text longer than 200 characters is cut back to 200.
 */
package com.zalnelia.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalnelia.app.R;
import com.zalnelia.app.base.listener.SoftKeyboardObserver;
import com.zalnelia.app.base.util.AppUtils;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.base.util.ToastUtil2;

public class PublishCommentDialogFragment extends DialogFragment {

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    CommentActionListener listener;

    /**
     * Background taps and the keyboard hiding both arrive as onDismiss; no code here calls
     * dismiss, so closing the dialog is left to the host.
     */
    public interface CommentActionListener {
        void onSubmit(); //提交评论
        void onTextChanged2(String str); //评论内容改变
        void onDismiss();//点击背景时，dismiss

    }

    private View view;
    private EditText editText;
    private TextView sendButton;

    /**
     * Used when the system recreates the fragment. context then stays null; initialText and
     * dialogHeight are restored in onCreate from the saved state.
     */
    public PublishCommentDialogFragment() {

    }

    SoftKeyboardObserver keyboardObserver;


    String initialText;
    Context context;
    int dialogHeight;

    /**
     * context is used only by show, to reach the input method service; dialogHeight becomes the
     * window height in onStart.
     */
    public PublishCommentDialogFragment(Context context, String initialText, int dialogHeight) {
        this.initialText = initialText;
        this.context = context;
        this.dialogHeight = dialogHeight;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomToTop);
        if (savedInstanceState != null) {
            // Saved values win; the fields' current values serve as defaults, which after system
            // recreation are null and 0 because the no-argument constructor sets nothing.
            dialogHeight = savedInstanceState.getInt("dialogHeight", dialogHeight);
            initialText = savedInstanceState.getString("initialText", initialText);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("dialogHeight", dialogHeight);
        // Saves what the user typed rather than the starting text, so a recreated dialog reopens
        // with the draft; before the view exists, initialText is kept.
        outState.putString("initialText", editText != null ? editText.getText().toString() : initialText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = inflater.inflate(R.layout.df_dialogfragment_comment, null);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));//强制设置为透明背景
        initViews();

        // Hiding the keyboard is reported to the host as onDismiss, the same as a background tap.
        keyboardObserver = new SoftKeyboardObserver(view);
        keyboardObserver.addListener(new SoftKeyboardObserver.KeyboardListener() {
            @Override
            public void onShown(int keyboardHeight) {

            }

            @Override
            public void onHidden() {
                if (null != listener) {
                    listener.onDismiss();
                }
            }
        });
        return view;
    }

    public void clearInput() {
        editText.setText("");
    }


    /**
     * 控件初始化
     */
    private void initViews() {
        editText = (EditText) view.findViewById(R.id.et_comment_pop);
        sendButton = (TextView) view.findViewById(R.id.tv_send_pop);

        View backgroundView = view.findViewById(R.id.view_pop);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onDismiss();
                }
            }
        });

        // The cursor goes to the end of any starting text so typing continues it.
        if (!StringUtils2.isEmpty(initialText)) {
            editText.setText(initialText);
            editText.setSelection(initialText.length());
        } else {
            editText.setText("");
        }

        sendButton = (TextView) view.findViewById(R.id.tv_send_pop);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onSubmit();
                }
            }
        });
        // Any editor action submits, whatever its actionId; returning true consumes it so no
        // default action follows.
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (null != listener) {
                    listener.onSubmit();
                }
                return true;
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // lastText is set here before afterTextChanged runs for the same edit, so it holds
                // the new text there.
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();
                String content = s.toString();

                // Truncation re-enters this watcher through setText: e.g. pasting up to 205
                // characters cuts to 200, the nested pass sees 200 and reports it, then this pass
                // reports the same 200 again, so the listener hears the cut text twice.
                if (lastText.length() > 200) {
                    ToastUtil2.showToastShort(getActivity(), "评论内容最多200个字～");
                    content = content.substring(0, 200);
                    editText.setText(content);
                    editText.setSelection(content.length());
                }
                if (null != listener) {
                    listener.onTextChanged2(content);
                }
            }
        });
    }

    public void hideKeyboard() {
        AppUtils.hideSoftInputFromView(getActivity(), editText);
    }

    @Override
    public void onStart() {
        super.onStart();
        //去除dialog背景
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Width spans the window and height is the caller's dialogHeight, which is kept across
        // recreation.
        wlp.height = dialogHeight;
        window.setAttributes(wlp);

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Uses the constructor's context, not the fragment's own.
        showKeyboard(context);
    }

    public void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state, so it shows the keyboard only when the
        // keyboard is currently hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
