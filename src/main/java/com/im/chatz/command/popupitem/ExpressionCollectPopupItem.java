/*
 * Menu entry that saves an emoji, identified by the uuid given at construction, to the custom
 * expressions through CustomExpressionUtils. It shows a toast with the outcome and is always
 * visible.
 */
package com.im.chatz.command.popupitem;

import com.im.core.entity.ExpressionEntity;
import com.im.kernel.utils.CustomExpressionUtils;
import com.im.kernel.utils.IMUtils;

import java.util.ArrayList;

public class ExpressionCollectPopupItem extends BasePopupItem {
    String emojiuuid;
    public ExpressionCollectPopupItem(String uuid){
        super("添加表情");
        this.emojiuuid = uuid;
    }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                // The returned expression list is not used. Only success or failure is reported,
                // and the callback's failure message is not displayed.
                CustomExpressionUtils.saveCustomEmoji(emojiuuid, new CustomExpressionUtils.Callback() {
                    @Override
                    public void succeed(ArrayList<ExpressionEntity> list) {
                        IMUtils.showToast("已添加");
                    }
                    @Override
                    public void failed(String message) {
                        IMUtils.showToast("添加失败");
                    }
                });
            }
        };
    }
}
