/*
 * Emoji picker panel built from view_emoji that fills a gif grid from EmojiManager.emojiPages.
 * When no pages exist at init it shows a load panel and listens for the finished and failed
 * broadcasts; the load button hides the panel, shows progress and asks EmojiManager to fetch, and
 * the broadcast then shows the grid or the panel again. The receiver is dropped on detach and
 * registered again on attach while still needed. Tapping an emoji inserts it into the EditText
 * given to setEditTextView.
 */
package com.live.viewer.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zalnelia.app.R;
import com.live.viewer.model.EmojiInfo;
import com.live.viewer.utils.EmojiManager;
import com.live.viewer.widget.gif.GifGridView;

public class EmojiView extends RelativeLayout {

    private Context context;
    private View rootView;
    private GifGridView emojiGrid;
    private LinearLayout emojiLoadLayout;
    private Button loadButton;
    private ProgressBar loadProgress;
    private EditText editTextView;
    /**
     * Set the first time the receiver is needed and never cleared, so every later attach registers
     * it again.
     */
    private boolean receiverNeeded;
    /**
     * Tracks whether the receiver is currently registered, so attach and detach never register or
     * unregister it twice.
     */
    private boolean receiverRegistered;

    private BroadcastReceiver emojiLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Finished reloads the pages from EmojiManager before handing them to the grid; failed
            // brings back the load panel so the user can retry.
            if ("com.pelmetro.app.emoji.loademoji.finished".equals(intent.getAction())) {
                EmojiManager.loadEmojiPages();
                emojiGrid.setViewData(EmojiManager.emojiPages);
                emojiGrid.setVisibility(View.VISIBLE);
                loadProgress.setVisibility(View.GONE);
            } else if ("com.pelmetro.app.emoji.loademoji.failed".equals(intent.getAction())) {
                loadProgress.setVisibility(View.GONE);
                emojiLoadLayout.setVisibility(View.VISIBLE);
            }
        }

    };

    public EmojiView(Context context) {
        super(context);
        init(context);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmojiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_emoji, null);
        emojiGrid = (GifGridView) rootView.findViewById(R.id.grid_emoji);
        emojiLoadLayout = (LinearLayout) rootView.findViewById(R.id.ll_emojiload);
        loadButton = (Button) rootView.findViewById(R.id.bt_emojiload);
        loadProgress = (ProgressBar) rootView.findViewById(R.id.pb_emoji);
        loadEmojiData();
        setListeners();

        addView(rootView);
    }

    /**
     * The receiver is needed only when no pages were available at init time. It is held while the
     * view is attached.
     */
    private void registerLoadReceiver() {
        receiverNeeded = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelmetro.app.emoji.loademoji.finished");
        filter.addAction("com.pelmetro.app.emoji.loademoji.failed");
        context.registerReceiver(emojiLoadReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again only after a detach; when init already registered, the flag keeps the
        // first attach from registering twice.
        if (receiverNeeded && !receiverRegistered) {
            registerLoadReceiver();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering a receiver that is not registered throws, so the flag is checked first.
        if (receiverRegistered) {
            context.unregisterReceiver(emojiLoadReceiver);
            receiverRegistered = false;
        }
    }

    private void loadEmojiData() {
        EmojiManager.loadEmojiPages();
        // This empty branch is the only place the receiver is first needed; with pages present no
        // receiver is ever registered.
        if (EmojiManager.emojiPages.size() > 0) {
            emojiGrid.setViewData(EmojiManager.emojiPages);
        } else {
            registerLoadReceiver();
            emojiLoadLayout.setVisibility(View.VISIBLE);
            emojiGrid.setVisibility(View.GONE);
        }
    }

    private void setListeners() {
        loadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fetch result comes back only through the broadcast, so the progress bar
                // stays until the receiver hides it.
                emojiLoadLayout.setVisibility(View.GONE);
                loadProgress.setVisibility(View.VISIBLE);
                EmojiManager.fetchEmojiList(context);
            }
        });

        emojiGrid.setOnGifShowListener(new GifGridView.OnGifShowListener() {
            @Override
            public void onGifShown() {
            }

            @Override
            public void onGifClick(EmojiInfo emoji) {
                // Taps before setEditTextView has been called are ignored.
                if (editTextView != null) {
                    EmojiManager.insertEmoji(context, editTextView, emoji.name, 50);
                }
            }

            @Override
            public void onGifPlaying(EmojiInfo emoji, int first, int last) {
            }
        });
    }

    public void setEditTextView(EditText textView) {
        this.editTextView = textView;
    }
}
