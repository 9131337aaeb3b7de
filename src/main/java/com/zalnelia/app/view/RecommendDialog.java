/*
 * Shows a centered, non-cancellable recommendation dialog filled from one UserProfile: banner
 * image, avatar, name, description and a detail button. The constructor sets gravity and a 0.7
 * dim. onCreate inflates the layout, fixes the width at 267dp, binds the fields and wires the two
 * clickable views. The detail button opens the profile's url through PageRouter and closes the
 * dialog, and the close icon only closes it. The back key and touches outside do nothing, so these
 * two views are the only way out.
 */
package com.zalnelia.app.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.util.ImageLoader3;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.StringUtils2;
import com.zalnelia.app.model.UserProfile;

/**
 * 推荐Dialog
 */
public class RecommendDialog extends Dialog implements View.OnClickListener{

    private UserProfile recommendInfo;
    private ImageView logoImage;
    private ImageView avatarImage;
    private TextView nameText;
    private TextView descText;
    private TextView detailText;
    private ImageView closeImage;

    private Context context;

    public RecommendDialog(Context context,UserProfile recommendInfo) {
        // The dialog's look comes from the recommend_new_dialog style.
        super(context, R.style.recommend_new_dialog);
        this.context=context;
        this.recommendInfo=recommendInfo;
        initWindow(context);
    }

    private void initWindow(Context context){
        this.context=context;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Runs in the constructor, before onCreate, so the window attributes are in place before
        // the content is attached.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
        getWindow().setDimAmount(0.7f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_recommendnewactive);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is set after setContentView, in pixels converted from 267dp.
        lp.width = StringUtils2.dpToPx(267.0f);
        getWindow().setAttributes(lp);
        logoImage = findViewById(R.id.iv_guide_logo);
        avatarImage = findViewById(R.id.iv_avatar);
        nameText = findViewById(R.id.tv_name);
        descText = findViewById(R.id.tv_desc);
        detailText = findViewById(R.id.tv_detail);
        closeImage = findViewById(R.id.iv_closed);

        // The second argument to each call is the drawable used as a fallback image.
        ImageLoader3.display(recommendInfo.imgurl,logoImage,R.drawable.img_recommendbg);
        ImageLoader3.display(recommendInfo.headimg,avatarImage,R.drawable.icon_user_default);
        // An empty name hides the text view entirely, so no blank row is left.
        if(StringUtils2.isEmptyString(recommendInfo.realName)){
            nameText.setVisibility(View.GONE);
        }else{
            nameText.setText(recommendInfo.realName);
            nameText.setVisibility(View.VISIBLE);
        }

        if(StringUtils2.isEmptyString(recommendInfo.headtxt)){
            descText.setVisibility(View.GONE);
        }else{
            descText.setText(recommendInfo.headtxt);
            descText.setVisibility(View.VISIBLE);
        }

        // With empty button text, the layout's own text for the detail view is kept.
        if(!StringUtils2.isEmptyString(recommendInfo.buttontxt)){
            detailText.setText(recommendInfo.buttontxt);
        }

        detailText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_closed:
                dismiss();
                break;
            case R.id.tv_detail:
                // The profile url is wrapped as a one-element array; the dialog closes right after
                // the browser is opened.
                PageRouter.openBrowser(context,true,false,new String[]{recommendInfo.url});
                dismiss();
                break;
        }
    }
}
