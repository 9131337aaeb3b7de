/*
 * Builds the first step of a reservation form. It collects a live type, channel name, wireless
 * title, cover image and wireless image into the host ReservationActivity's reservationData, which
 * later steps read. onCreateView must find the views before setupTypeOptions and the token checks
 * touch them. Title rows and images start activities for result on the host, and the host hands
 * results back through setChannelOrTitle, setXqText and showImage. The type picker writes
 * type/columnid pairs and can lock the wireless image to a fixed relative path, and the next
 * button moves on only when all four title and image fields are filled.
 */
package com.pelmetro.livevideo.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmetro.livevideo.R;
import com.pelmetro.livevideo.activity.CreateChannelNameActivity;
import com.pelmetro.livevideo.activity.ReservationActivity;
import com.pelmetro.livevideo.activity.SelectXQActivity;
import com.pelmetro.livevideo.utils.CommonUtils;
import com.pelmetro.livevideo.utils.Constants2;
import com.pelmetro.livevideo.utils.PermissionUtils;
import com.pelmetro.livevideo.view.PickerView.OptionPicker;

import java.util.ArrayList;

public class ReservationImgFragment extends BaseFragment{
	View rootView6;
	ReservationActivity activity;
	RelativeLayout typeLayout;
	TextView typeText;
	private ArrayList<String> typeOptions;
	OptionPicker typePicker;
	RelativeLayout channelNameLayout;
	TextView channelNameText;
	RelativeLayout wirelessTitleLayout;
	TextView wirelessTitleText;
	ImageView coverImageView;
	ImageView wirelessImageView;
	
	/**
	 * True while the wireless image is chosen by the user. False while reservationData.wirelessimg
	 * holds defaultWirelessImgPath, and clicks on wirelessImageView are then ignored.
	 */
	private boolean useDefaultWirelessImg=true;
	private String defaultWirelessImgPath="/pc/images/wireless.png";//无线回顾默认背景图相对路径
	Button nextButton;
	
	RelativeLayout xqLayout;
	TextView xqText;
	View xqDivider;
	ImageView xqTriangle;
	
	RelativeLayout detailShowLayout;
	RelativeLayout recommendShowLayout;
	ToggleButton detailToggle;
	ToggleButton recommendToggle;
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException for any other host. Every method here reads or writes
        // this activity's reservationData and typeInfo.
        this.activity=(ReservationActivity)activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView6 = inflater.inflate(R.layout.zb_fragment_reservationimg, null);
        // Order matters: setupTypeOptions uses typeTriangle, typeText and typeLayout, which
        // initViews assigns.
        initViews();
        setupTypeOptions();
        bindClickListeners();
        return rootView6;
    }

	/**
	 * Seeds type 2 and columnid 0, then branches on typeInfo. Types 3 and 4, and type 2 with
	 * columnid 0, get a fixed type, a hidden arrow and no click on the type row. Every other case
	 * binds the row and lists two or three options. For example, type 1 with columnid 0 gives two
	 * options: personal and internal training.
	 */
	private void setupTypeOptions() {
		activity.reservationData.type="2";
		activity.reservationData.columnid="0";
		if(activity.typeInfo.type.equals("3")){
			typeText.setText("经纪云B端直播");
			typeTriangle.setVisibility(View.INVISIBLE);
			activity.reservationData.type="3";
			activity.reservationData.columnid="0";
		}else if(activity.typeInfo.type.equals("4")){
			typeText.setText("家居云B端直播");
			typeTriangle.setVisibility(View.INVISIBLE);
			activity.reservationData.type="4";
			activity.reservationData.columnid="0";
		}else if(activity.typeInfo.type.equals("2") && activity.typeInfo.columnid.equals("0")){
			typeTriangle.setVisibility(View.INVISIBLE);
			activity.reservationData.type="2";
			activity.reservationData.columnid="0";
		}else if(activity.typeInfo.type.equals("1") && activity.typeInfo.columnid.equals("0")){
			typeLayout.setOnClickListener(clickListener);
			typeOptions=new ArrayList<String>();
			typeOptions.add("个人直播");
			typeOptions.add("内部培训");
		}else if( activity.typeInfo.type.equals("2") && activity.typeInfo.columnid.equals("-1") ){
			typeLayout.setOnClickListener(clickListener);
			typeOptions=new ArrayList<String>();
			typeOptions.add("个人直播");
			typeOptions.add("栏目直播");
		}else{
			typeLayout.setOnClickListener(clickListener);
			typeOptions=new ArrayList<String>();
			typeOptions.add("个人直播");
			typeOptions.add("栏目直播");
			typeOptions.add("内部培训");
		}
		
		// Only the branches that bind the type row build options, so typePicker stays null exactly
		// when that row has no click listener.
		if(typeOptions!=null && typeOptions.size()>0){
			typePicker=new OptionPicker(activity);
			typePicker.setPicker(typeOptions);
			typePicker.setCyclic(false);
	        typePicker.setCancelable(true);
	        typePicker.setOnOptionSelectedListener(new OptionPicker.OnOptionSelectedListener() {
				
				@Override
				public void onOptionSelected(int position, int position2, int position3) {
					typeText.setText(typeOptions.get(position));
					// Positions map to type/columnid pairs. With three options, position 0 gives
					// 2/0, position 1 gives 2/-1, and position 2 gives 1/0 and locks the wireless
					// image to defaultWirelessImgPath.
					if(typeOptions.size()==2 && activity.typeInfo.type.equals("1")){
						if(position==0){
							activity.reservationData.type="2";
							activity.reservationData.columnid="0";
							// Leaving the locked state restores the placeholder and clears
							// wirelessimg, so the next button stays blocked until a wireless image
							// is picked again.
							if(!useDefaultWirelessImg){
								useDefaultWirelessImg=true;
								wirelessImageView.setImageResource(R.drawable.zb_img_wirelessimg);
								activity.reservationData.wirelessimg="";
							}
						}else{
							activity.reservationData.type="1";
							activity.reservationData.columnid="0";
							useDefaultWirelessImg=false;
							wirelessImageView.setImageResource(R.drawable.zb_img_wirelessdefault);
							activity.reservationData.wirelessimg=defaultWirelessImgPath;
						}
					}else if(typeOptions.size()==2 && activity.typeInfo.type.equals("2")){
						if(position==0){
							activity.reservationData.type="2";
							activity.reservationData.columnid="0";
						}else{
							activity.reservationData.type="2";
							activity.reservationData.columnid="-1";
						}
					}else{
						if(position==0){
							activity.reservationData.type="2";
							activity.reservationData.columnid="0";
							if(!useDefaultWirelessImg){
								useDefaultWirelessImg=true;
								wirelessImageView.setImageResource(R.drawable.zb_img_wirelessimg);
								activity.reservationData.wirelessimg="";
							}
						}else if(position==1){
							activity.reservationData.type="2";
							activity.reservationData.columnid="-1";
							if(!useDefaultWirelessImg){
								useDefaultWirelessImg=true;
								wirelessImageView.setImageResource(R.drawable.zb_img_wirelessimg);
								activity.reservationData.wirelessimg="";
							}
						}else{
							activity.reservationData.type="1";
							activity.reservationData.columnid="0";
							useDefaultWirelessImg=false;
							wirelessImageView.setImageResource(R.drawable.zb_img_wirelessdefault);
							activity.reservationData.wirelessimg=defaultWirelessImgPath;
						}
					}
				}
			});
		}
		
	}
    
	ImageView typeTriangle;
    private void initViews(){
    	typeTriangle=(ImageView) rootView6.findViewById(R.id.iv_typetriangle);
    	typeLayout=(RelativeLayout) rootView6.findViewById(R.id.rl_type);
    	typeText=(TextView) rootView6.findViewById(R.id.tv_type);
    	channelNameLayout=(RelativeLayout) rootView6.findViewById(R.id.rl_channelname);
    	channelNameText=(TextView) rootView6.findViewById(R.id.tv_channelname);
    	wirelessTitleLayout=(RelativeLayout) rootView6.findViewById(R.id.rl_wirelesstitle);
    	wirelessTitleText=(TextView) rootView6.findViewById(R.id.tv_wirelesstitle);
    	coverImageView=(ImageView) rootView6.findViewById(R.id.iv_coverimgurl);
    	wirelessImageView=(ImageView) rootView6.findViewById(R.id.iv_wirelessimg);
    	nextButton=(Button) rootView6.findViewById(R.id.btn_next);
    	xqLayout=(RelativeLayout) rootView6.findViewById(R.id.rl_xq);
    	xqText=(TextView) rootView6.findViewById(R.id.tv_xq);
    	xqDivider=rootView6.findViewById(R.id.iv_xqdiver);
    	xqTriangle=(ImageView) rootView6.findViewById(R.id.iv_xqtriangle);
    	
    	detailShowLayout=(RelativeLayout) rootView6.findViewById(R.id.rl_ifdetailshow);
    	recommendShowLayout=(RelativeLayout) rootView6.findViewById(R.id.rl_ifrecommendshow);
    	detailToggle=(ToggleButton) rootView6.findViewById(R.id.tb_ifdetailshow);
    	recommendToggle=(ToggleButton) rootView6.findViewById(R.id.tb_ifrecommendshow);
    	//详情显示和推荐显示
    	if(!CommonUtils.isEmpty(Constants2.userToken)){
    		if("kfy".equals(Constants2.userToken)){
    			if(!CommonUtils.isEmpty(Constants2.userId)){
    				// Recommendation starts on here. The recommend toggle below later overwrites
    				// it with "1" or an empty string, as the detail toggle does for isbangpan.
    				activity.reservationData.isrecommend="1";
    				xqLayout.setVisibility(View.VISIBLE);
    				xqDivider.setVisibility(View.VISIBLE);
    				xqText.setText(Constants2.userId);
    				xqTriangle.setVisibility(View.GONE);
    				
    				detailShowLayout.setVisibility(View.VISIBLE);
    				recommendShowLayout.setVisibility(View.VISIBLE);
    				
    				detailToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								activity.reservationData.isbangpan="1";
							}else{
								activity.reservationData.isbangpan="";
							}
						}
					});
    				
    				recommendToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if(isChecked){
								activity.reservationData.isrecommend="1";
							}else{
								activity.reservationData.isrecommend="";
							}
						}
					});
    			}
    		}else if("jjy".equals(Constants2.userToken)){
    			if(!CommonUtils.isEmpty(Constants2.cityName)){
    				xqLayout.setVisibility(View.VISIBLE);
    				xqDivider.setVisibility(View.VISIBLE);
    				// Only this case binds rl_xq, so request code 8 is sent only from here.
    				xqLayout.setOnClickListener(clickListener);
    			}
    		}
    	}
    }
    
    View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id=v.getId();
			if(id==R.id.rl_type){
				// Reached only when setupTypeOptions bound this row, which is also when it created
				// typePicker.
				typePicker.show();
			}else if(id==R.id.rl_channelname){
	        	Intent intent=new Intent(activity, CreateChannelNameActivity.class);
	        	// Prefills the editor with the current text. Flag 1 with request 5 marks a channel
	        	// name, and flag 2 with request 6 a wireless title; setChannelOrTitle routes
	        	// results by that same code 5.
	        	if(!CommonUtils.isEmpty(channelNameText.getText().toString())){
	        		intent.putExtra("data", channelNameText.getText().toString());
	        	}
	        	intent.putExtra("flag", 1);
	        	activity.startActivityForResult(intent, 5);
			}else if(id==R.id.rl_wirelesstitle){
	        	Intent intent=new Intent(activity, CreateChannelNameActivity.class);
	        	if(!CommonUtils.isEmpty(wirelessTitleText.getText().toString())){
	        		intent.putExtra("data", wirelessTitleText.getText().toString());
	        	}
	        	intent.putExtra("flag", 2);
	        	activity.startActivityForResult(intent, 6);
			}else if(id==R.id.iv_coverimgurl){
				// Opens the picker at once only when requestPermissions3 returns true. Request
				// code 1 here and 2 below tell the cover and wireless images apart, and the same
				// code goes to pickImage.
				if(PermissionUtils.requestPermissions3(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1)){
					pickImage(1);
				}
			}else if(id==R.id.iv_wirelessimg){
				if(useDefaultWirelessImg){//默认背景不允许编辑
					if(PermissionUtils.requestPermissions3(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2)){
						pickImage(2);
					}
				}
			}else if(id==R.id.btn_next){
				// All four fields must be non-empty. The images reach reservationData through the
				// host or the type picker, not through this listener.
				if(CommonUtils.isEmpty(activity.reservationData.channelname) || CommonUtils.isEmpty(activity.reservationData.wirelesstitle) || CommonUtils.isEmpty(activity.reservationData.coverimgurl) || CommonUtils.isEmpty(activity.reservationData.wirelessimg)){
					showToast("请提供完整的标题和图片信息！");
				}else{
					// Hands control to the host's fragment at index 1.
					activity.switchFragment(1);
				}
			}else if(id==R.id.rl_xq){
				activity.startActivityForResult(new Intent(activity, SelectXQActivity.class), 8);
			}
		}
	};
	
	/**
	 * The type row and xq row are left out here because they are bound only in the cases that need
	 * them.
	 */
	private void bindClickListeners(){
		channelNameLayout.setOnClickListener(clickListener);
		wirelessTitleLayout.setOnClickListener(clickListener);
		coverImageView.setOnClickListener(clickListener);
		wirelessImageView.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
	}
	
	public void setXqText(String xqName){
		// An empty name changes neither the text nor the recommendation flag.
		if(!CommonUtils.isEmpty(xqName)){
			activity.reservationData.isrecommend="1";
			xqText.setText(xqName);
		}
	}
	
	/**
	 * Code 5 updates the channel name; any other code, such as 6, updates the wireless title. Each
	 * updates both the screen and reservationData.
	 */
	public void setChannelOrTitle(int requestCode ,String data){
		if(requestCode==5){
			channelNameText.setText(data);
			activity.reservationData.channelname=data;
		}else{
			wirelessTitleText.setText(data);
			activity.reservationData.wirelesstitle=data;
		}
	}
	
	/**
	 * Opens the system image picker on external storage. The result goes to the host activity
	 * under requestCode, not to this fragment.
	 */
	public void pickImage(int requestCode){
		Intent intent = new Intent(Intent.ACTION_PICK, null);  
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");  
        activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Only displays the bitmap: code 3 goes to the cover and any other code to the wireless image.
	 * reservationData is not written here.
	 */
	public void showImage(Bitmap bitmap ,int requestCode){
		if(requestCode==3){
			coverImageView.setImageBitmap(bitmap);
		}else{
			wirelessImageView.setImageBitmap(bitmap);
		}
	}
	
	public void dismissPicker(){
		// typePicker is null whenever the type is fixed, so this does nothing then or when the
		// picker is already closed.
		if(typePicker!=null && typePicker.isShowing()){
			typePicker.dismiss();
		}
	}
}
