/*
 * Shows a single expression image full screen: the "text" extra is parsed as JSON into
 * ExpressionMsgContent, its emojiurl is loaded with a placeholder, and a tap on the root view
 * closes the screen.
 */
package com.im.kernel.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.facebook.drawee.view.SimpleDraweeView;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.entity.ExpressionMsgContent;
import com.im.kernel.manager.image.ImageUtils;
import com.zalnelia.app.R;

/**
 * 聊天内容详情页，超表表情
 */
public class QuoteExpressionContentActivity extends BaseActivity {
    String tagUrl;
    SimpleDraweeView iv_chat_super_emoji;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_quote_expression_content);
        iv_chat_super_emoji = (SimpleDraweeView) findViewById(R.id.iv_chat_super_emoji);
        findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        String tempMsg = getIntent().getStringExtra("text");
        String url = "";
        if (!IMStringUtils.isNullOrEmpty(tempMsg)) {
            // Malformed JSON is caught and logged, and url stays at its initial value.
            try {
                ExpressionMsgContent content = JSON.parseObject(tempMsg, ExpressionMsgContent.class);
                if (content != null && !IMStringUtils.isNullOrEmpty(content.emojiurl))
                    url = content.emojiurl;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // tagUrl starts null, so the first comparison always differs and the image is loaded once.
        if (!url.equals(tagUrl)) {
            Uri uri = Uri.parse(url);
            ImageUtils.load(iv_chat_super_emoji, uri, R.drawable.im_placehold_expression);
            tagUrl = url;
        }
    }
}
