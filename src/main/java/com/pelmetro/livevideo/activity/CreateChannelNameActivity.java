/*
 * Lets the user edit either a live-stream description (flag 1, up to 80 characters) or a
 * live-stream title (flag 2, 6 to 20 characters), and returns the text as the "data" result extra.
 * onCreate must run findViews, then readIntent, then setListeners: readIntent fills the views and
 * sets maxLength, and the watcher is added only after the initial text is placed, so that text is
 * never checked or trimmed. The TextWatcher's three callbacks share cursorPosition, lastValidText
 * and suppressTextChange to undo multi-character inserts that hold emoji and to cut text longer
 * than maxLength.
 */
package com.pelmetro.livevideo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.pelmetro.livevideo.BaseActivity;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Logger;

public class CreateChannelNameActivity extends BaseActivity{
    private RelativeLayout channelNameLayout;
    private EditText channelNameInput;
    private TextView wordCountView;
    /**
     * Text passed in through the "data" extra; it is used only to prefill the input.
     */
    private String initialName;
    /**
     * Snapshot of the text taken in beforeTextChanged, restored when an insert is rejected as
     * emoji.
     */
    private String lastValidText;
    private int maxLength;
    private int minLength;
    private int mode = 1; //1直播简介，2直播标题

    /**
     * Start offset of the current edit, recorded in beforeTextChanged and used by onTextChanged to
     * slice out the inserted characters.
     */
    private int cursorPosition;
    /**
     * When true, the next onTextChanged skips the emoji check and clears this flag, so each set
     * skips exactly one edit.
     */
    private boolean suppressTextChange;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout(R.layout.zb_activity_createchannelname,1);

        findViews();
        readIntent();
        setListeners();
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        CommonUtils.hideKeyboard(this);
    }

    /**
     * Mode 1 accepts any text, including empty; other modes stay open with a toast when the text
     * is empty or shorter than minLength (6 for titles).
     */
    @Override
    protected void onRightClick() {
        super.onRightClick();

        Intent backIntent = new Intent();
        if(mode == 1){
            backIntent.putExtra("data", channelNameInput.getText().toString());
            setResult(RESULT_OK,backIntent);
        }else {
            if(CommonUtils.isEmpty(channelNameInput.getText().toString())){
                showCustomToast(activityContext,"直播标题不能为空!");
                return;
            }else if(channelNameInput.getText().toString().length() < minLength){
                showCustomToast(activityContext,"直播标题最少" + minLength + "字");
                return;
            }
            backIntent.putExtra("data",channelNameInput.getText().toString());
            setResult(RESULT_OK,backIntent);
        }

        CommonUtils.hideKeyboard(CreateChannelNameActivity.this);
        CreateChannelNameActivity.this.finish();
        overridePendingTransition(R.anim.zb_push_right_in,R.anim.zb_push_right_out);
    }


    private void readIntent() {
        mode = getIntent().getIntExtra("flag",1);
        initialName = getIntent().getStringExtra("data");

        // Any other flag value leaves maxLength and minLength at 0.
        if(mode == 1){
            setTitleButton("直播简介","完成",-1);
            channelNameInput.setHint("简介将展示在直播预告页");
            maxLength = 80;
        }else if(mode == 2){
            setTitleButton("直播标题","完成",-1);
            channelNameInput.setHint("请输入标题(至少12个字)");
            maxLength = 20;
            minLength = 6;

            // The cast holds only while the layout's parent is a RelativeLayout; the title box is
            // set to 80dp tall.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) channelNameLayout.getLayoutParams();
            lp.height = CommonUtils.dpToPx(activityContext, 80);
            channelNameLayout.setLayoutParams(lp);
        }

        // The counter starts as length/max; for example, a 5-character prefilled title shows
        // "5/20".
        if(!CommonUtils.isEmpty(initialName)) {
            channelNameInput.setText(initialName);
            channelNameInput.setSelection(initialName.length());
            wordCountView.setText(initialName.length() + "/" + maxLength);
        } else {
            wordCountView.setText("0/" + maxLength);
        }
    }

    private void findViews() {
        channelNameLayout = (RelativeLayout)findViewById(R.id.rl_channelname);
        channelNameInput = (EditText)findViewById(R.id.et_channelname);
        wordCountView = (TextView)findViewById(R.id.tv_wordnum);
    }

    private void setListeners() {

        channelNameLayout.setOnClickListener(clickListener);
        channelNameInput.setFilters(new InputFilter[]{emojiFilter});

        channelNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger.error("CreateChannelNameActivity", "beforeTextChanged" + suppressTextChange);

                // Once the text already holds maxLength or more characters, the emoji check is
                // skipped for this edit.
                if (!(s.length() < maxLength)) {
                    suppressTextChange = true;
                }

                if (!suppressTextChange) {
                    cursorPosition = start;
                    lastValidText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!suppressTextChange) {
                    // count is the number of characters inserted; a single char cannot hold a
                    // surrogate pair.
                    if (count >= 2) {
                        //表情符号至少占两个字符，只检查多字符输入
                        Logger.error("CreateChannelNameActivity", "cursorPos" + cursorPosition);

                        try {
                            // Inserting "ab" at offset 3 gives the slice 3..5; an out-of-range
                            // slice throws and the catch below ignores it.
                            CharSequence input = s.subSequence(cursorPosition, cursorPosition + count);
                            if (containsEmoji(input.toString())) {
                                //恢复为输入前的文本，并把光标移到末尾
                                suppressTextChange = true;
                                showCustomToast(activityContext, "暂不支持输入表情符号");
                                channelNameInput.setText(lastValidText);
                                CharSequence text = channelNameInput.getText();
                                if (text instanceof Spannable) {
                                    Spannable spanText = (Spannable) text;
                                    Selection.setSelection(spanText, text.length());
                                }
                            }
                        } catch (Exception e) {

                        }
                    }
                } else {
                    //跳过一次检查后重新开启
                    suppressTextChange = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting past the limit is cut back; for example, 23 characters with maxLength 20
                // are trimmed to 20, and the nested watcher call from setText updates the counter
                // to "20/20".
                int len = channelNameInput.getText().toString().length();
                if (len > maxLength) { // 超出长度时截断
                    showCustomToast(activityContext, "已超出最大字数限制!");
                    channelNameInput.setText(channelNameInput.getText().toString().substring(0, maxLength));
                    channelNameInput.setSelection(maxLength);
                } else {
                    wordCountView.setText(len + "/" + maxLength);
                }
            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.rl_channelname) {
                CommonUtils.showKeyboard(activityContext, channelNameInput);
            }
        }
    };

    /**
     * Returning "" drops an inserted source equal to the single-space string " ", while null keeps
     * any other input unchanged.
     */
    InputFilter emojiFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            return source.equals(" ") ? "" : null;
        }
    };

    /**
     * Returns true as soon as any char is outside the accepted ranges; characters beyond the basic
     * plane arrive as surrogate pairs, and surrogate code units fall outside those ranges.
     */
    public static boolean containsEmoji(String string) {
        final int length = string.length();

        for (int offset = 0; offset < length; offset++) {
            if (!isValidChar(string.charAt(offset))) {
                return true;
            }
        }

        return false;
    }

    private static boolean isValidChar(char c) {
        return
                (c == 0x0) ||
                        (c == 0x9) ||                              // <horizontal-tab>
                        (c == 0xA) ||                              // <newline>
                        (c == 0xD) ||                              // <carriage-return>
                        ((c >= 0x20) && (c <= 0xD7FF)) ||
                        ((c >= 0xE000) && (c <= 0xFFFD)) ||
                        ((c >= 0x10000) && (c <= 0x10FFFF));
    }
}
