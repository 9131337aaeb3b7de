/*
 * Shows a bottom-anchored dialog with one text field and reports edits, submits and cancels to a
 * Listener set by the caller. The three-argument constructor supplies the starting text, the
 * Context used in show to raise the soft keyboard, and the window height in pixels applied in
 * onStart. Tapping the view_pop area or the keyboard closing both call onCancel, and any editor
 * action calls onSubmit. Nothing here dismisses the dialog, so closing it is left to the listener.
 */
package com.pelmetro.livevideo.fragments;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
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

import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.KeyboardVisibilityListener;

public class WriteIdDialogFragment extends DialogFragment {

	private View rootView;
	private EditText editText;
	/**
	 * May be null; every callback checks it before calling.
	 */
	Listener listener;
	String text;
	Context context;
	KeyboardVisibilityListener keyboardHelper;
	
	public static interface Listener{
		public void onCancel();
		public void onSubmit();
		public void onTextChanged3(String text);
	}
	
	public void setListener(Listener listener){
		this.listener = listener;
	}
	
	int height;
	public WriteIdDialogFragment() {
		
	}

	@SuppressLint("ValidFragment")
	public WriteIdDialogFragment(Context context, String text,int height) {
		this.text = text;
		this.context = context;
		this.height=height;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before the dialog is created, which is why it is in onCreate and not
		// onCreateView.
		setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomToTop);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The title feature has to be dropped before any content view is attached to the dialog
		// window.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		rootView = inflater.inflate(R.layout.zb_dialogfragment_pk, null);
		setupListeners();

		// The keyboard closing counts as a cancel; onShown does nothing.
		keyboardHelper = new KeyboardVisibilityListener(rootView);
		keyboardHelper.addListener(new KeyboardVisibilityListener.KeyboardListener() {
			@Override
			public void onShown(int height) {
				
			}

			@Override
			public void onHidden() {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		return rootView;
	}

	private void setupListeners(){
		editText = (EditText) rootView.findViewById(R.id.et_comment_pop);

		View view_pop=rootView.findViewById(R.id.view_pop);
		view_pop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (listener != null) {
					listener.onCancel();
				}
			}
		});
		// Puts the cursor after any starting text; null or empty text leaves the field blank.
		if (!CommonUtils.isEmpty(text)) {
			editText.setText(text);
			editText.setSelection(text.length());
		} else {
			editText.setText("");
		}

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (listener != null) {
					listener.onSubmit();
				}
				// Returning true consumes every editor action, whatever its actionId, after
				// reporting it as a submit.
				return true;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = editText.getSelectionStart();
				editEnd = editText.getSelectionEnd();
				String content = s.toString();

				// Passes the whole current text after each edit, not only the changed part.
				if (listener != null) {
					listener.onTextChanged3(content);
				}
			}
		});
	}

	/**
	 * Relies on editText, which exists only once onCreateView has run.
	 */
	public void hideKeyboard(){
		CommonUtils.hideKeyboard(getActivity(), editText);
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.gravity = Gravity.BOTTOM;
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		// height comes from the constructor and is in pixels. Full width plus bottom gravity pins
		// the dialog to the bottom edge of the screen.
		wl.height = height;
		window.setAttributes(wl);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
		// toggleSoftInput flips the keyboard state: it shows the keyboard when hidden and can hide
		// it when it is already open.
		showKeyboard(context);
	}

	public void showKeyboard(Context context){
		InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	
}
