/*
 * Binds this variant's five skin component implementations into one IMSkin subclass. Each
 * component is created once with the instance, and every getter returns that same object across
 * calls. The components hold no fields, so sharing them carries no state between screens. Mode
 * changes are handled inside each component through IMSkin.isLight().
 */
package com.im.skin.doufangwhite;

import com.im.skin.IMSkin;
import com.im.skin.SkinAlbumView;
import com.im.skin.SkinChatActivity;
import com.im.skin.SkinGlobal;
import com.im.skin.SkinMapView;
import com.im.skin.SkinRTCMeeting;

public class IMSkinDFWhite extends IMSkin {

    /**
     * Field initializers run at construction, before any getter can be called, so the getters
     * never return null.
     */
    DFWhiteSkinGlobal dfWhiteSkinGlobal = new DFWhiteSkinGlobal();
    DFWhiteSkinChatActivity dfWhiteSkinChatActivity = new DFWhiteSkinChatActivity();
    DFWhiteSkinMapView dfWhiteSkinMapView = new DFWhiteSkinMapView();
    DFWhiteSkinAlbumView dfWhiteSkinAlbumView = new DFWhiteSkinAlbumView();
    DFWhiteSkinRTCMeeting dfWhiteSkinRTCMeeting = new DFWhiteSkinRTCMeeting();

    /**
     * 全局控件换肤资源
     */
    @Override
    public SkinGlobal getSkinGlobal() {
        return dfWhiteSkinGlobal;
    }

    /**
     * 聊天相关换肤资源
     */
    @Override
    public SkinChatActivity getSkinChatActivity() {
        return dfWhiteSkinChatActivity;
    }

    /**
     * 地图相关换肤资源
     */
    @Override
    public SkinMapView getSkinMapView() {
        return dfWhiteSkinMapView;
    }

    /**
     * 相册相关换肤资源
     */
    @Override
    public SkinAlbumView getSkinAlbumView() {
        return dfWhiteSkinAlbumView;
    }

    /**
     * 音视频相关换肤资源
     */
    @Override
    public SkinRTCMeeting getSkinRTCMeeting() {
        return dfWhiteSkinRTCMeeting;
    }

}
