package com.im.skin.zalnelia;

import com.im.api.skin.IMSkin;
import com.im.api.skin.SkinAlbumView;
import com.im.api.skin.SkinChatActivity;
import com.im.api.skin.SkinChatListFragment;
import com.im.api.skin.SkinGlobal;
import com.im.api.skin.SkinMapView;

public class IMSkinZalnelia implements IMSkin {

	GreenSkinGlobal greenSkinGlobal;

	GreenSkinChatActivity greenSkinChatActivity;

	GreenSkinMapView greenSkinMapView;

	GreenSkinAlbumView greenSkinAlbumView;
	
	ZalneliaSkinChatListFragment zalneliaSkinChatListFragment;

	/**
	 * Builds all five parts eagerly, because the getters neither create nor null-check; each field
	 * must be set here before any getter runs.
	 */
	public IMSkinZalnelia() {
		this.greenSkinGlobal = new GreenSkinGlobal();
		this.greenSkinChatActivity = new GreenSkinChatActivity();
		this.greenSkinMapView = new GreenSkinMapView();
		this.greenSkinAlbumView = new GreenSkinAlbumView();
		this.zalneliaSkinChatListFragment = new ZalneliaSkinChatListFragment();
	}

	/**
	 * Each getter returns the instance made in the constructor, so every caller shares the same
	 * object for this skin's lifetime.
	 */
	@Override
	public SkinGlobal getSkinGlobal() {
		return greenSkinGlobal;
	}

	@Override
	public SkinChatActivity getSkinChatActivity() {
		return greenSkinChatActivity;
	}

	@Override
	public SkinMapView getSkinMapView() {
		return greenSkinMapView;
	}

	@Override
	public SkinAlbumView getSkinAlbumView() {
		return greenSkinAlbumView;
	}

	@Override
	public SkinChatListFragment getSkinChatListFragment() {
		return zalneliaSkinChatListFragment;
	}

}
