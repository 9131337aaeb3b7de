/*
 * Builds the privacy-consent screen from view_agreement. It fills the title and description texts,
 * adds a sentence with links to the privacy and user-agreement pages, and shows a list of
 * permission items built from string arrays and five icons. Refuse sends the user to the home
 * screen. Agree stores a preference flag and calls the optional AgreementListener.
 */
package com.zalnelia.app.base.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnelia.app.R;
import com.zalnelia.app.base.adapter.AgreementListAdapter;
import com.zalnelia.app.base.model.IconItem;
import com.zalnelia.app.base.net.ApiUrls;
import com.zalnelia.app.base.util.PageRouter;
import com.zalnelia.app.base.util.PreferenceHelper;
import com.zalnelia.app.base.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私协议View
 */

public class AppAgreementView extends RelativeLayout {
    View rootView;
    AgreementListener listener;
    private TextView          titleView;
    private TextView          describeView;
    private TextView          agreementView;
    private TextView          agreement0View;
    private TextView          submitButton;
    private TextView          refuseButton;
    private ListView          listView;
    Context context;

    private String[]        agreementNames;
    private String[]        agreementDescribes;
    private int[]           agreementPicIds;
    private List<IconItem> agreementItems = new ArrayList<>();

    public AppAgreementView(Context context) {
        super(context);
        initView(context);
    }

    public AppAgreementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AppAgreementView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setAppAgreementViewListener(AgreementListener listener) {
        this.listener = listener;
    }

    private void initView(Context context) {
        this.context = context;
        // The layout is inflated against this view without attaching, so its root keeps the params
        // it declares, and is added once setup is done.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.view_agreement, this, false);
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        describeView = (TextView)rootView.findViewById(R.id.tv_describe);
        agreement0View = (TextView)rootView.findViewById(R.id.tv_agreement0);
        agreementView = (TextView)rootView.findViewById(R.id.tv_agreement);
        submitButton = (TextView)rootView.findViewById(R.id.tv_agreement_submit);
        refuseButton = (TextView)rootView.findViewById(R.id.tv_agreement_refuse);
        listView = (ListView)rootView.findViewById(R.id.lv_list);

        loadAgreements();
        setClickListeners();
        addView(rootView);
    }

    private void loadAgreements() {
        agreementNames = getResources().getStringArray(R.array.agreement_list_name);
        agreementDescribes = getResources().getStringArray(R.array.agreement_list_describe);
        // The icons are matched to names and descriptions by index, so these five must stay in the
        // same order as agreement_list_name.
        agreementPicIds = new int[]{R.drawable.agreement_phone_state,R.drawable.agreement_location,
                R.drawable.agreement_sound,R.drawable.agreement_card,R.drawable.agreement_camera};

        titleView.setText(getResources().getString(R.string.agreement_title));
        describeView.setText(getResources().getString(R.string.agreement_describe));
        agreement0View.setText(getResources().getString(R.string.agreement_protocol_content0));
        // The clickable links are built only on Lollipop and later; older versions show the same
        // sentence as plain text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A transparent highlight stops a tapped link from flashing a background colour.
            agreementView.setHighlightColor(Color.parseColor("#00000000"));
            agreementView.setMovementMethod(LinkMovementMethod.getInstance());
            agreementView.setText(buildAgreementText(getResources().getString(R.string.agreement_protocol_content),
                    getResources().getString(R.string.agreement_protocol),getResources().getString(R.string.agreement_protocol02)));
        } else {
            agreementView.setText(getResources().getString(R.string.agreement_protocol_content));
        }
        submitButton.setText(R.string.agreement_protocol_submit);
        refuseButton.setText(R.string.agreement_protocol_refuse);

        // Both agreement_list_describe and agreementPicIds must have at least as many entries as
        // agreement_list_name, or the indexing here throws.
        for (int i = 0; i < agreementNames.length; i++) {
            IconItem agreementItem = new IconItem();
            agreementItem.name = agreementNames[i];
            agreementItem.describe = agreementDescribes[i];
            agreementItem.pic = agreementPicIds[i];
            agreementItems.add(agreementItem);
        }
        AgreementListAdapter adapter = new AgreementListAdapter(context, agreementItems);
        listView.setAdapter(adapter);
    }

    /**
     * Returns an empty builder for empty text. Each link text, if present, makes only its first
     * occurrence clickable; for example, "Read A and B" with link text "A" spans characters 5 to
     * 6.
     */
    private SpannableStringBuilder buildAgreementText(String agreementText,String agreement01Text,String agreement02Text) {
        if (StringUtils2.isEmpty(agreementText)) {
            return new SpannableStringBuilder("");
        }

        SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder(agreementText);
        if (!StringUtils2.isEmpty(agreement01Text) && agreementText.contains(agreement01Text)) {
            ClickableSpan span1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The tapped TextView's background is set to white before the browser opens.
                    widget.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    // The URL is read from ApiUrls at tap time, so a refreshUrls call made after
                    // this view was built is still picked up.
                    PageRouter.openBrowser(context,true,false,ApiUrls.privacyPolicyUrl);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Links are drawn in color_main with no underline.
                    ds.setColor(context.getResources().getColor(R.color.color_main));
                    ds.setUnderlineText(false);
                }
            };
            mSpannableStringBuilder.setSpan(span1, agreementText.indexOf(agreement01Text), agreementText.indexOf(agreement01Text) + agreement01Text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (!StringUtils2.isEmpty(agreement02Text) && agreementText.contains(agreement02Text)) {
            ClickableSpan span2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    widget.setBackgroundColor(Color.parseColor("#FFFFFF"));
                    PageRouter.openBrowser(context,true,false,ApiUrls.userAgreementUrl);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.color_main));
                    ds.setUnderlineText(false);
                }
            };
            mSpannableStringBuilder.setSpan(span2, agreementText.indexOf(agreement02Text), agreementText.indexOf(agreement02Text) + agreement02Text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mSpannableStringBuilder;
    }

    /**
     * Refuse launches the home screen as a new task; it neither finishes the current screen nor
     * calls the listener.
     */
    private void setClickListeners(){
        refuseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent= new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String permissionFlag;
                StringBuilder sb = new StringBuilder();
                // The names of items whose bg is 1 are checked against fixed substrings, and a
                // matching permission name plus a comma is appended.
                for(int i=0;i<agreementItems.size();i++){
                    IconItem agreementItem = agreementItems.get(i);
                    if(agreementItem!=null&&1 == agreementItem.bg&&agreementItem.name.contains("手机状态")){
                        sb.append("Manifest.permission.READ_PHONE_STATE");
                        sb.append(",");
                    } else if(agreementItem!=null&&1 == agreementItem.bg&&agreementItem.name.contains("位置")){
                        sb.append("Manifest.permission.ACCESS_FINE_LOCATION");
                        sb.append(",");
                    } else if(agreementItem!=null&&1 == agreementItem.bg&&agreementItem.name.contains("修改或删除")){
                        sb.append("Manifest.permission.READ_EXTERNAL_STORAGE");
                        sb.append(",");
                    }
                }
                if(!StringUtils2.isEmpty(sb.toString())){
                    // The trailing comma is removed, so "A,B," becomes "A,B"; an empty result is
                    // left as it is.
                    sb.deleteCharAt(sb.length() - 1);
                }
                permissionFlag = sb.toString();

                PreferenceHelper spUtil = new PreferenceHelper(context);
                // The value "agreement" is stored under the names home_permission_all and
                // home_permission_id, whether or not any item was selected.
                spUtil.putString("home_permission_all","home_permission_id","agreement");
                // The listener is optional; without one, tapping agree only saves the preference.
                if(listener != null){
                    listener.onAgree();
                }
            }
        });
    }

    public interface AgreementListener{
        void onAgree();
    }
}
