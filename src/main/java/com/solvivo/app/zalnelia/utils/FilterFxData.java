/*
 * Installs a fixed set of twelve video-effect asset packages into the streaming context and turns
 * the ones that yielded an id into FxResourceObj entries for a picker. Six parallel arrays share
 * one index per effect: id buffer, drawable, color, display name, package path and license path.
 * getFilterFxList must run before getFxColor, because it installs the packages, fills the id
 * buffers and builds the list that getFxColor searches. A single shared instance is handed out by
 * instance().
 */
package com.solvivo.app.zalnelia.utils;

import android.util.Log;

import com.meicam.sdk.NvsStreamingContext;
import com.solvivo.app.zalnelia.R;
import com.solvivo.app.zalnelia.entity.FxResourceObj;

import java.util.ArrayList;
import java.util.List;

public class FilterFxData {
	/**
	 * One buffer per effect. The asset package manager writes each package id into the buffer at
	 * the same index, and a buffer that stays empty marks an effect with no id.
	 */
	private StringBuilder m_filter_fx_ids[] ={
			new StringBuilder(),
			new StringBuilder(),
			new StringBuilder(),
			new StringBuilder(),
			new StringBuilder(),
			new StringBuilder(),
			new StringBuilder(),
			new StringBuilder(),
			new StringBuilder(),
			new StringBuilder(),
			new StringBuilder(),
			new StringBuilder(),
	};
	/**
	 * Entries from the eighth on reuse the mirror drawable.
	 */
	private int[] m_filter_fx_images={
			R.drawable.df_filter_fx_soul,//灵魂出窍
			R.drawable.df_filter_fx_shake,//抖动
			R.drawable.df_filter_fx_xsignal,//XSignal
			R.drawable.df_filter_fx_wave,//波浪
			R.drawable.df_filter_fx_mirror,//镜像
			R.drawable.df_filter_fx_matrix,//矩阵
			R.drawable.df_filter_fx_blackmagic,//黑魔法
			R.drawable.df_filter_fx_mirror,//经典
			R.drawable.df_filter_fx_mirror,//取景器
			R.drawable.df_filter_fx_mirror,//盛夏
			R.drawable.df_filter_fx_mirror,//紫霞
			R.drawable.df_filter_fx_mirror,//纯纯
	};

	private int[] m_filter_fx_colors={
			DFSDKConstants.SOUL_COLOR,//灵魂出窍
			DFSDKConstants.SHAKE_COLOR,//抖动
			DFSDKConstants.XSIGNAL_COLOR,//XSignal
			DFSDKConstants.WAVE_COLOR,//波浪
			DFSDKConstants.IMAGE_COLOR,//镜像
			DFSDKConstants.MATRIX_COLOR,//矩阵
			DFSDKConstants.BLACK_MAGIC_COLOR,//黑魔法
			DFSDKConstants.CLASSIC_COLOR,//经典
			DFSDKConstants.VIEWFINDER_COLOR,//取景器
			DFSDKConstants.MIDSUMMER_COLOR,//盛夏
			DFSDKConstants.ZIXIA_COLOR,//紫霞
			DFSDKConstants.CHUNCHUN_COLOR,//纯纯
	};
	private String[] m_filter_fx_names={"灵魂出窍","抖动","XSignal","波浪","镜像","矩阵","黑魔法","经典","取景器","盛夏","紫霞","纯纯"};

	/**
	 * Does a linear search of the list built by the latest getFilterFxList call. An id with no
	 * match, such as one whose package gave no id, yields 0.
	 */
	public int getFxColor(String fxId) {
		for (FxResourceObj obj : filterFxList) {
			if (obj.fxId.equals(fxId)) {
				return obj.color;
			}
		}
		return 0;
	}

	//asset package path
	private String[] m_filter_fx_package_path = {//Soul,Shake,xSignal
			"assets:/C6273A8F-C899-4765-8BFC-E683EE37AA84.4.videofx",
			"assets:/A8A4344D-45DA-460F-A18F-C0E2355FE864.5.videofx",
			"assets:/9AC28816-639F-4A9B-B4BA-4060ABD229A2.9.videofx",
			"assets:/1CEE3777-A813-4378-AD52-7B264BD0CC4D.3.videofx",
			"assets:/6B7BE12C-9FA1-4ED0-8E81-E107632FFBC8.2.videofx",
			"assets:/282275F5-B021-4728-9C2C-783254BB7C26.5.videofx",
			"assets:/C02204D0-F3C3-495E-B65C-9F2C79E68573.4.videofx",
			"assets:/707EB4BC-2FD0-46FA-B607-ABA3F6CE7250.1.videofx",//classic
			"assets:/0785C0D9-12E7-4A3D-9496-6199F9FDDD2C.6.videofx",//viewfinder
			"assets:/327D2618-74B5-4F44-B76B-5E2E62A5870C.1.videofx",//midsummer
			"assets:/34897DAA-8F41-4862-84CD-5573F8D6787B.3.videofx",//zixia
			"assets:/0D572D28-AB90-4707-98FF-C9BA84BB8422.2.videofx",//chunchun
	};

	//asset package license path
	private String[] m_filter_fx_lic_path = { //Soul,Shake,xSignal
			"assets:/C6273A8F-C899-4765-8BFC-E683EE37AA84.lic", "assets:/A8A4344D-45DA-460F-A18F-C0E2355FE864.lic", "assets:/9AC28816-639F-4A9B-B4BA-4060ABD229A2.lic",
			"assets:/1CEE3777-A813-4378-AD52-7B264BD0CC4D.lic", "assets:/6B7BE12C-9FA1-4ED0-8E81-E107632FFBC8.lic", "assets:/282275F5-B021-4728-9C2C-783254BB7C26.lic",
			"assets:/C02204D0-F3C3-495E-B65C-9F2C79E68573.lic", "assets:/707EB4BC-2FD0-46FA-B607-ABA3F6CE7250.lic",//classic
			"assets:/0785C0D9-12E7-4A3D-9496-6199F9FDDD2C.lic",//viewfinder
			"assets:/327D2618-74B5-4F44-B76B-5E2E62A5870C.lic",//midsummer
			"assets:/34897DAA-8F41-4862-84CD-5573F8D6787B.lic",//zixia
			"assets:/0D572D28-AB90-4707-98FF-C9BA84BB8422.lic",//chunchun
	};
	/**
	 * Rebuilt on each getFilterFxList call and read by getFxColor.
	 */
	private List<FxResourceObj> filterFxList;
	/**
	 * Entries keep array order but skip any effect whose id buffer stayed empty, so list positions
	 * need not match array indices. For example, if the fourth package yields no id, the list
	 * holds eleven package effects plus the fixed last entry. That last entry is always the effect
	 * named Video Echo, which is not installed from a package here.
	 */
	public List<FxResourceObj> getFilterFxList(NvsStreamingContext m_streamingContext) {
		//install filter fx
		installAssetPackage(m_streamingContext);

		filterFxList=new ArrayList<FxResourceObj>();
		for(int i=0;i<m_filter_fx_ids.length;++i){
			StringBuilder stringBuilder = m_filter_fx_ids[i];
			if(!StringUtils.isNullOrEmpty(stringBuilder.toString())){
				FxResourceObj fxResourceObj=new FxResourceObj();
				fxResourceObj.imageId=m_filter_fx_images[i];
				fxResourceObj.name=m_filter_fx_names[i];
				fxResourceObj.fxId=stringBuilder.toString();
				fxResourceObj.color=m_filter_fx_colors[i];
				filterFxList.add(fxResourceObj);
			}
		}

		FxResourceObj fxResourceObj=new FxResourceObj();
		fxResourceObj.imageId=R.drawable.df_filter_fx_hallucination;
		fxResourceObj.name="幻觉";
		fxResourceObj.fxId="Video Echo";
		fxResourceObj.color=DFSDKConstants.HALLUCINATION_COLOR;
		filterFxList.add(fxResourceObj);
		return filterFxList;
	}

	//Install all filter fx packages; 0 = success, 2 = already installed
	private int installAssetPackage(NvsStreamingContext m_streamingContext) {
		int retInstallPackage = 0;
		// Package paths and license paths are paired by index, so both arrays must stay the same
		// length as the id buffers.
		for (int i = 0; i < m_filter_fx_package_path.length; i++) {
			retInstallPackage = m_streamingContext.getAssetPackageManager()
					.installAssetPackage(m_filter_fx_package_path[i], m_filter_fx_lic_path[i],
							0, true, m_filter_fx_ids[i]);
			// A failure is only logged and the loop goes on to the next package, so the returned
			// value is the code of the last package attempted.
			if (retInstallPackage != 0
					&& retInstallPackage != 2) {
				Log.e("FilterFxData", "Failed to install package!");
			}
		}
		return retInstallPackage;
	}

	/**
	 * Created on the first instance() call and kept in this static field afterwards.
	 */
	private static FilterFxData m_filterFxData;
	public static FilterFxData instance(){
		if(m_filterFxData==null){
			m_filterFxData= new FilterFxData();
		}
		return m_filterFxData;
	}

}
