/*
 * Menu entry that adds a message to favourites. On click it converts the IMChat to a SimpleChat
 * and serialises it with fastjson. It sends the result through IMLoader.addToFavorites and shows a
 * toast for the observed outcome. For plain chat messages the content sent is cut down to parsed
 * link info or to nothing.
 */
package com.im.chatz.command.popupitem;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.im.core.entity.IMChat;
import com.im.core.entity.ParsedURLInfo;
import com.im.core.entity.SimpleChat;
import com.im.core.entity.SimpleResultEntity;
import com.im.core.manager.request.IMLoader;
import com.im.core.utils.IMBaseLoader;
import com.im.core.utils.IMBaseObserver;
import com.im.core.utils.IMStringUtils;
import com.im.kernel.utils.IMUtils;

public class CollectionPopupItem extends BasePopupItem {

    IMChat chat;
    public CollectionPopupItem(IMChat chat) {
        super("收藏");
        this.chat = chat;
    }

    @Override
    public PopupClickListener getListener() {
        return new PopupClickListener() {
            @Override
            public void onClicked() {
                collect();
            }
        };
    }

    /**
     * Success needs a non-null result whose ret_code is 1. Any other code, a null result or a
     * stream error shows the failure toast.
     */
    private void collect() {
        IMBaseLoader.observe(IMLoader.addToFavorites(JSON.toJSONString(getChat())))
                .subscribe(new IMBaseObserver<SimpleResultEntity>() {
                    @Override
                    public void onNext(SimpleResultEntity simpleResultEntity) {
                        super.onNext(simpleResultEntity);
                        if(simpleResultEntity != null && simpleResultEntity.ret_code == 1){
                            IMUtils.showToast("收藏成功");
                        }else{
                            IMUtils.showToast("收藏失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        IMUtils.showToast("收藏失败");
                    }
                });
    }

    private SimpleChat getChat(){
        SimpleChat simpleChat = new SimpleChat(chat);
        simpleChat.agentname = chat.dbNickName;
        if("chat".equals(chat.chatinstruction)){//普通消息
            simpleChat.msgContent = null;
            if(IMUtils.isOnlyUrl(chat.message) && !IMStringUtils.isNullOrEmpty(chat.msgContent)
                    && !chat.msgContent.equals(chat.message)){
                try{
                    // Parsing with Gson and writing back with fastjson reduces the stored JSON to
                    // ParsedURLInfo's fields. A parse exception is only logged.
                    ParsedURLInfo parsedURLInfo = new Gson().fromJson(chat.msgContent,ParsedURLInfo.class);
                    simpleChat.msgContent = JSON.toJSONString(parsedURLInfo);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return simpleChat;
    }
}
